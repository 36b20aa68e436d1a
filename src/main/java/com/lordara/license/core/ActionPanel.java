package com.lordara.license.core;

import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.Menu;
import com.lordara.license.crypto.CryptoService;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Configuration panel of the licence tool: edits the licence entries in
 * <code>LicenseSettingsPanel</code>, adds entries, loads them from the licence repository, and
 * validates, signs and writes them.
 */
class ActionPanel extends NavigablePanel {

	private Menu editMenu = new Menu("라이선스 항목 편집");
	private Menu addMenu = new Menu("라이선스 항목 추가");
	private Menu remoteMenu = new Menu("라이선스 저장소에서 항목 불러오기");
	private Menu writeMenu = new Menu("라이선스 검증, 서명 및 저장");

	/** The licence entries being edited. */
	private ArrayList entries;

	ActionPanel() {
		super("설정");
		addComponent(editMenu);
		addComponent(addMenu);
		addComponent(remoteMenu);
		addComponent(writeMenu);
		editMenu.addActionListener(this);
		addMenu.addActionListener(this);
		remoteMenu.addActionListener(this);
		writeMenu.addActionListener(this);
		// from the local file or the bundled resource; none gives an empty list
		entries = LicenseLoader.loadEntries();
		if (entries == null) {
			entries = new ArrayList();
		}
	}

	/**
	 * The entries; those the licence repository delivers later take their place.
	 */
	private ArrayList getEntries() {
		if (LicenseLoader.licenseEntries != null) {
			entries = LicenseLoader.licenseEntries;
		}
		return entries;
	}

	/**
	 * Opens the settings panel on a working copy of the entry; going back stores the changes in
	 * the entry once they are confirmed.
	 */
	private static void openSettings(ConsoleSystem cs, LicenseInfo info) {
		LicenseSettingsPanel panel = (LicenseSettingsPanel) NavigablePanel.instantiate(LicenseSettingsPanel.class);
		panel.snapshot = info;
		panel.config = info.copy();
		panel.loadSettings();
		cs.setPanel(panel);
	}

	@Override
	public final void handleInput(ActionEvent e) {
		try {
			ArrayList entries = getEntries();
			if (e.getSource().equals(editMenu)) {
				String[] names = new String[entries.size()];
				for (int i = 0; i < names.length; i++) {
					LicenseInfo info = (LicenseInfo) entries.get(i);
					names[i] = info.getProduct() + " " + (info.getVersion() == null ? "" : info.getVersion());
				}
				int index = ConsoleIo.selectIndex(names);
				if (index >= 0) {
					openSettings(e.getSystem(), (LicenseInfo) entries.get(index));
				}
			} else if (e.getSource().equals(addMenu)) {
				String product = ConsoleIo.prompt("제품명");
				if (product != null && !product.trim().equals("")) {
					LicenseInfo info = new LicenseInfo(product.trim());
					entries.add(info);
					openSettings(e.getSystem(), info);
				}
			} else if (e.getSource().equals(remoteMenu)) {
				LicenseLoader.startRemoteLoad();
				ConsoleIo.printAndWait("라이선스 저장소에서 항목을 불러오기 시작했습니다.");
			} else if (e.getSource().equals(writeMenu)) {
				LicenseValidator validator = new LicenseValidator(entries, e.getSystem().getOutputHandle());
				if (!(validator.checkReady() & validator.validateEntries() & validator.checkDuplicates())) {
					ConsoleIo.printAndWait("항목이 올바르지 않아 라이선스를 저장하지 않습니다.");
					return;
				}
				long chall = CryptoService.generateChall();
				ConsoleIo.writer.println("챌린지: " + chall);
				String userId = ConsoleIo.prompt("사용자 ID");
				String path = ConsoleIo.prompt("라이선스 파일");
				StringBuffer data = new StringBuffer();
				for (int i = 0; i < entries.size(); i++) {
					data.append(entries.get(i).toString());
				}
				// Signed in memory first, so a failed signature leaves no file behind.
				ByteArrayOutputStream licence = new ByteArrayOutputStream();
				new LicenseWriter(data.toString()).writeLicense(chall, userId, licence);
				OutputStream os = new FileOutputStream(path);
				try {
					licence.writeTo(os);
				} finally {
					os.close();
				}
				ConsoleIo.printAndWait("라이선스를 저장했습니다: " + path);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ConsoleIo.printAndWait(ex.toString());
		} catch (LinkageError le) {
			// A class the signing needs could not be loaded.
			le.printStackTrace();
			ConsoleIo.printAndWait(le.toString());
		}
	}
}
