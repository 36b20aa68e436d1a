/*
 * Drives MainActivity's mailbox screen under Robolectric: each mailbox is a directory under
 * mailRoot() and each mail a file in it, so tests create files before launch and then check both
 * the views and the disk after clicks on buttons, dialogs and list rows. check() expands a mailbox
 * group and ticks rows by their shown name, the step the move and delete buttons need first. The
 * last test covers the side menu, the MENU and BACK keys, and the web view's teardown.
 */
package com.lordara.inimail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lordara.inimail.lib.SlidingMenu;
import com.lordara.ismail.SecureMailMaker;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The mailbox jobs of MainActivity: start, create/delete mailbox, select/move/delete mails, side menu and keys. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityMailboxTest extends MainActivityTestBase {
	/**
	 * Created at start when missing and refused by the delete dialog.
	 */
	static final String DEFAULT_BOX = "기본 편지함";

	static void mailIn(String box, String name) throws Exception {
		// The content is a placeholder; only the file's name and presence matter to the list.
		java.nio.file.Files.write(new File(mailbox(box), name).toPath(), "mail".getBytes());
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Expands the group of the mailbox and ticks the CheckBox of each named mail row. */
	void check(String box, String... mails) {
		ExpandableListView list = mailList();
		// Groups are the mailbox directories as File objects, matched by directory name.
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			if (((File) list.getExpandableListAdapter().getGroup(g)).getName().equals(box)) {
				list.expandGroup(g);
			}
		}
		idle();
		for (String mail : mails) {
			boolean found = false;
			// Only views the list currently holds are searched, and names show without .html; a
			// name not found fails the test.
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView name = (TextView) list.getChildAt(i).findViewById(R.id.txt_mail_name);
				if (name != null && name.getText().toString().equals(mail)) {
					((CheckBox) list.getChildAt(i).findViewById(R.id.chkbox_selected_mail)).performClick();
					found = true;
				}
			}
			assertTrue(mail, found);
		}
		idle();
	}

	@Test
	public void startWithoutMailShowsHelpPageAndDefaultMailbox() throws Exception {
		launch(new Intent(Intent.ACTION_MAIN));

		// With no mail, the help asset page is shown and the mail menu button hidden.
		assertEquals("file:///android_asset/www/info.html", webView().getLastLoadedUrl());
		assertEquals("도움말", text(R.id.title_mail_name));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_mail_menu).getVisibility());

		View group = mailList().getChildAt(0);
		assertEquals(1, mailList().getExpandableListAdapter().getGroupCount());
		// The group row shows the mailbox name and its mail count, here "0 통".
		assertEquals(DEFAULT_BOX, ((TextView) group.findViewById(R.id.txt_mailbox_name)).getText().toString());
		assertEquals("0 통", ((TextView) group.findViewById(R.id.num_of_mail)).getText().toString());
		// The default mailbox directory is created on launch.
		assertTrue(new File(mailRoot(), DEFAULT_BOX).isDirectory());
	}

	@Test
	public void createMailboxAndRefuseAnEmptyName() throws Exception {
		launch(new Intent(Intent.ACTION_MAIN));

		AlertDialog dialog = clickForDialog(R.id.btn_add_mailbox);
		((EditText) dialog.findViewById(R.id.edtxt_mailbox_name)).setText("  ");
		// A name of spaces only is treated as empty.
		AlertDialog alert = clickAndWait(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("생성 실패", title(alert));
		assertEquals("메일함의 이름을 입력해주세요.", message(alert));

		dialog = clickForDialog(R.id.btn_add_mailbox);
		EditText name = (EditText) dialog.findViewById(R.id.edtxt_mailbox_name);
		name.setText("업무");
		alert = clickAndWait(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("생성 완료", title(alert));
		assertEquals("메일함을 생성하였습니다.", message(alert));
		assertTrue(new File(mailRoot(), "업무").isDirectory());
		assertEquals(2, mailList().getExpandableListAdapter().getGroupCount());
		// The input field is cleared after a mailbox is made.
		assertEquals("", name.getText().toString());
	}

	@Test
	public void deleteOnlyAnEmptyMailboxThatIsNotTheDefault() throws Exception {
		mailbox("빈 메일함");
		mailIn("보관함", "공지.html");
		launch(new Intent(Intent.ACTION_MAIN));
		// Default mailbox plus the two made above.
		assertEquals(3, mailList().getExpandableListAdapter().getGroupCount());

		AlertDialog dialog = clickForDialog(R.id.btn_del_mailbox);
		// Refusals come in order: the default mailbox, then one holding a mail; only the empty one
		// is deleted, and the other box's file stays.
		selectMailbox(dialog, DEFAULT_BOX);
		AlertDialog alert = clickAndWait(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("삭제 실패", title(alert));
		assertEquals("기본 편지함은 삭제할 수 없습니다.", message(alert));

		dialog = clickForDialog(R.id.btn_del_mailbox);
		selectMailbox(dialog, "보관함");
		alert = clickAndWait(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("메일이 있는 메일함은 삭제할 수 없습니다.", message(alert));

		dialog = clickForDialog(R.id.btn_del_mailbox);
		selectMailbox(dialog, "빈 메일함");
		alert = clickAndWait(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("삭제 완료", title(alert));
		assertEquals("메일함을 삭제하였습니다.", message(alert));
		assertFalse(new File(mailRoot(), "빈 메일함").exists());
		assertTrue(new File(mailRoot(), "보관함/공지.html").exists());
		assertEquals(2, mailList().getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void selectMoveAndDeleteMails() throws Exception {
		mailIn(DEFAULT_BOX, "가.html");
		mailIn(DEFAULT_BOX, "나.html");
		mailIn(DEFAULT_BOX, "다");			// a file without ".html" is renamed when the list loads
		mailbox("보관함");
		launch(new Intent(Intent.ACTION_MAIN));
		// The rename has already happened when launch returns.
		assertTrue(new File(mailRoot(), DEFAULT_BOX + "/다.html").exists());

		check(DEFAULT_BOX, "가", "나");
		assertEquals("2개 선택", text(R.id.txt_num_of_selected_mail));
		// While mails are selected the move button shows and the add-mailbox button is gone.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_move_mail).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_add_mailbox).getVisibility());

		AlertDialog dialog = clickForDialog(R.id.btn_move_mail);
		TextView shown = (TextView) dialog.findViewById(android.R.id.message);
		assertEquals("2개의 메일을 이동하시겠습니까?", shown.getText().toString());
		// The move dialog's message shows alongside its mailbox choice.
		assertTrue(shown.isShown());
		selectMailbox(dialog, "보관함");
		AlertDialog alert = clickAndWait(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("이동 완료", title(alert));
		assertEquals("2개의 메일을 모두 이동하였습니다.", message(alert));
		assertTrue(new File(mailRoot(), "보관함/가.html").exists());
		assertTrue(new File(mailRoot(), "보관함/나.html").exists());
		assertFalse(new File(mailRoot(), DEFAULT_BOX + "/가.html").exists());
		// A completed move clears the selection count.
		assertEquals("", text(R.id.txt_num_of_selected_mail));

		check("보관함", "가");
		dialog = clickForDialog(R.id.btn_del_mail);
		assertEquals("1개의 메일을 삭제하시겠습니까?", message(dialog));
		alert = clickAndWait(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("삭제 완료", title(alert));
		assertEquals("1개의 메일을 모두 삭제하였습니다.", message(alert));
		assertFalse(new File(mailRoot(), "보관함/가.html").exists());
		assertTrue(new File(mailRoot(), "보관함/나.html").exists());
		assertEquals("", text(R.id.txt_num_of_selected_mail));
		// Deleting clears the selection, and the add button returns.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_add_mailbox).getVisibility());
	}

	@Test
	public void mailMenuListsItsItemsAndHelpLoadsTheHelpPage() throws Exception {
		launchWith(new SecureMailMaker("pw").write(cacheFile("menu.html"), "<p>본문</p>"));
		// A handed-over mail shows the menu button; its menu offers help and save.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_mail_menu).getVisibility());

		List<String> items = new ArrayList<String>();
		AlertDialog menu = mailMenu(items);
		assertEquals(Arrays.asList("도움말", "메일 저장"), items);
		// Choosing help replaces the mail with the help page and hides the menu button again.
		shadowOf(menu).clickOnItem(0);
		idle();
		assertEquals("file:///android_asset/www/info.html", webView().getLastLoadedUrl());
		assertEquals("도움말", titleText());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_mail_menu).getVisibility());
	}

	@Test
	public void sideMenuToggleMenuKeyAndBackKeyExit() throws Exception {
		launch(new Intent(Intent.ACTION_MAIN));
		SlidingMenu menu = (SlidingMenu) activity.findViewById(R.id.slidingmenulayout);
		// One ACTION_DOWN BACK event, reused for every press below.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		assertFalse(menu.isBehindShowing());
		activity.findViewById(R.id.btn_toggle_sidebar).performClick();
		assertTrue(menu.isBehindShowing());
		// MENU toggles the side menu and reports the key as handled.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertFalse(menu.isBehindShowing());
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(menu.isBehindShowing());

		// BACK closes the open menu first
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(menu.isBehindShowing());
		// No toast yet: closing the menu used up this BACK press.
		assertEquals(0, ShadowToast.shownToastCount());

		// one press warns; after two seconds the next press warns again; two presses within them end the app
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("'뒤로'버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
		// Just past the two-second window, so the next press warns again instead of finishing.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(activity.isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());
		// The second press within the window finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());

		// the web view is destroyed on the main thread once the zoom controls are gone
		WebView web = web();
		controller.destroy();
		// Idling for the zoom controls timeout lets that destroy run.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getZoomControlsTimeout()));
		assertTrue(shadowOf(web).wasDestroyCalled());
	}
}
