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
	private Menu editMenu = new Menu("Edit a licence entry");
	private Menu addMenu = new Menu("Add a licence entry");
	private Menu remoteMenu = new Menu("Load the entries from the licence repository");
	private Menu writeMenu = new Menu("Validate, sign and write the licence");
	/** The licence entries being edited. */
	private ArrayList entries;
	ActionPanel() {
		super("Configuration");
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
				String product = ConsoleIo.prompt("Product");
				if (product != null && !product.trim().equals("")) {
					LicenseInfo info = new LicenseInfo(product.trim());
					entries.add(info);
					openSettings(e.getSystem(), info);
				}
			} else if (e.getSource().equals(remoteMenu)) {
				LicenseLoader.startRemoteLoad();
				ConsoleIo.printAndWait("Loading from the licence repository has started.");
			} else if (e.getSource().equals(writeMenu)) {
				LicenseValidator validator = new LicenseValidator(entries, e.getSystem().getOutputHandle());
				if (!(validator.checkReady() & validator.validateEntries() & validator.checkDuplicates())) {
					ConsoleIo.printAndWait("The entries are not valid; no licence is written.");
					return;
				}
				long chall = CryptoService.generateChall();
				ConsoleIo.writer.println("Challenge: " + chall);
				String password = ConsoleIo.prompt("Password");
				String path = ConsoleIo.prompt("Licence file");
				StringBuffer data = new StringBuffer();
				for (int i = 0; i < entries.size(); i++) {
					data.append(entries.get(i).toString());
				}
				// Signed in memory first, so a failed signature leaves no file behind.
				ByteArrayOutputStream licence = new ByteArrayOutputStream();
				new LicenseWriter(data.toString()).writeLicense(chall, password, licence);
				OutputStream os = new FileOutputStream(path);
				try {
					licence.writeTo(os);
				} finally {
					os.close();
				}
				ConsoleIo.printAndWait("The licence is written to " + path);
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
