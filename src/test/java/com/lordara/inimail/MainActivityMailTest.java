/*
 * Drives MainActivity under Robolectric with mails written by SecureMailMaker, either handed over
 * as a file (launchWith) or saved into a mailbox and opened from the list. A mail first shows its
 * ConfirmUI page; confirm() sends the password through that page's link, pageFinished() lets the
 * activity inject its script, and promptAnswer() reads the decrypted body the chrome client hands
 * to the page's prompt call, so the three run in that order. Other tests check the alerts for bad
 * input, the mail menu, and saving mails and attachments to disk.
 */
package com.lordara.inimail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.JsPromptResult;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordara.ismail.SecureMailMaker;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The secure-mail jobs of MainActivity on mails made by SecureMailMaker. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityMailTest extends MainActivityTestBase {
	/**
	 * Contains Hangul, so a match depends on the activity decoding the link's EUC-KR bytes.
	 */
	static final String PW = "비밀1234";
	/**
	 * Compared as a whole string with the prompt answer and with the data of the timed fallback
	 * load.
	 */
	static final String BODY = "<html><body><p>보안메일 본문입니다. 2026년 12월 급여명세서</p></body></html>";

	/** The password page the activity shows: the mail's ConfirmUI, stored as a file. */
	String shownPage() throws Exception {
		String url = webView().getLastLoadedUrl();
		assertTrue(url, url.startsWith("file://"));
		return new String(Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()), "euc-kr");
	}

	/** Sends the mail's password through the page's confirm link. */
	boolean confirmPassword() throws Exception {
		return confirm("confirmCode=" + java.net.URLEncoder.encode(PW, "euc-kr"));
	}

	/** What the page's prompt call gets back: the decrypted body. */
	String promptAnswer(String url) {
		// The listener does nothing; getStringResult returns what onJsPrompt confirmed. The tests
		// pass both the mail's URL and an empty one and get the same body.
		JsPromptResult answer = new JsPromptResult(r -> { });
		assertTrue(webView().getWebChromeClient().onJsPrompt(web(), url, "ddd", "", answer));
		return answer.getStringResult();
	}

	@Test
	public void mailFromAnotherAppShowsItsPasswordPage() throws Exception {
		File mail = new SecureMailMaker(PW).write(cacheFile("mail.html"), BODY);
		launchWith(mail);

		assertEquals(SecureMailMaker.CONFIRM_UI, shownPage());
		assertEquals("비밀번호 입력", titleText());
		// The mail menu button shows once a mail page is up; on the help page it is invisible.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_mail_menu).getVisibility());
	}

	@Test
	public void mailWrittenWithDivsShowsItsPasswordPage() throws Exception {
		File mail = cacheFile("div.html");
		String page = new String(new SecureMailMaker(PW).make(BODY), "euc-kr");
		// Turns each PARAM element into a DIV with an id; the activity must still find the mail's
		// data.
		Files.write(mail.toPath(), page.replace("<PARAM NAME=", "<DIV id=").getBytes("euc-kr"));
		launchWith(mail);

		assertEquals(SecureMailMaker.CONFIRM_UI, shownPage());
	}

	@Test
	public void missingFileAndPlainPageAreRefusedAndCloseTheActivity() throws Exception {
		launchWith(cacheFile("none.html"));
		AlertDialog alert = nextAlert(null);
		assertEquals("ERROR", title(alert));
		assertEquals("ERROR MSG : 파일 경로가 올바르지 않거나, 존재하지 않는 파일입니다.", message(alert));
		// Dismissing the error alert finishes the activity.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());

		File page = cacheFile("page.html");
		Files.write(page.toPath(), "<html><body><p>일반 문서</p></body></html>".getBytes("euc-kr"));
		// A readable HTML file without the mail's markup is refused as an unsupported format.
		launchWith(page);
		alert = nextAlert(alert);
		assertEquals("ERROR MSG : INISAFE Mail 에서 지원하지 않는 포맷입니다", message(alert));
	}

	@Test
	public void passwordDecryptsBodyIntoTheLoadedPage() throws Exception {
		// Its platform list is accepted here, unlike the IOS-only list at the end of
		// wrongOrMissingPasswordAndForbiddenPlatformAreRefused.
		File mail = new SecureMailMaker(PW).allow("IOS|and").write(cacheFile("mail.html"), BODY);
		launchWith(mail);

		assertTrue(confirmPassword());
		// After the right password the mail file itself is loaded again; the body reaches it only
		// through the injected script below.
		assertEquals(Uri.fromFile(mail).toString(), webView().getLastLoadedUrl());
		pageFinished();

		// The script fills element LordaraSMMsgToReplace with the result of prompt(), and the
		// chrome client answers that prompt with BODY.
		assertTrue(webView().getLastEvaluatedJavascript().contains("getElementById('LordaraSMMsgToReplace').innerHTML=prompt("));
		assertEquals(BODY, promptAnswer(Uri.fromFile(mail).toString()));
		assertEquals("외부 메일", titleText());
		// No fallback load was needed because pageFinished() came in time.
		assertNull(webView().getLastLoadDataWithBaseURL());
	}

	@Test
	public void mailWithoutOpenCheckOptionOpens() throws Exception {
		// openCheck(null) makes a mail without that option; it still decrypts.
		launchWith(new SecureMailMaker(PW).openCheck(null).write(cacheFile("mail.html"), BODY));
		confirmPassword();
		pageFinished();
		assertEquals(BODY, promptAnswer(""));
	}

	@Test
	public void slowPageGetsTheBodyLoadedAsData() throws Exception {
		File mail = new SecureMailMaker(PW).write(cacheFile("mail.html"), BODY);
		launchWith(mail);

		confirmPassword();
		// the page never reports finished: after 5 s the activity loads the body as data
		waitUntil(() -> webView().getLastLoadDataWithBaseURL() != null);
		// The fallback passes the decrypted body and text/html to loadDataWithBaseURL.
		assertEquals(BODY, webView().getLastLoadDataWithBaseURL().data);
		assertEquals("text/html", webView().getLastLoadDataWithBaseURL().mimeType);
	}

	@Test
	public void wrongOrMissingPasswordAndForbiddenPlatformAreRefused() throws Exception {
		File mail = new SecureMailMaker(PW).write(cacheFile("mail.html"), BODY);
		launchWith(mail);

		// A link without confirmCode is still consumed (true) and raises the 101 alert.
		assertTrue(confirm("x=1"));
		AlertDialog alert = nextAlert(null);
		assertEquals("패스워드를 입력하여 주십시오.(101)", message(alert));

		confirm("confirmCode=wrong");
		// The mismatch alert appears only after the page finishes, and the page shown is ConfirmUI
		// again.
		pageFinished();
		alert = nextAlert(alert);
		assertEquals("알림", title(alert));
		assertEquals("패스워드가 맞지 않습니다.(102)", message(alert));
		assertEquals(SecureMailMaker.CONFIRM_UI, shownPage());		// the password page again
		assertEquals("비밀번호 입력", titleText());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());		// a mail from another app closes with its alert

		// allow("IOS") leaves this platform out: the right password is refused with 1013 and no
		// body is loaded.
		File ios = new SecureMailMaker(PW).allow("IOS").write(cacheFile("ios.html"), BODY);
		launchWith(ios);
		confirmPassword();
		pageFinished();
		alert = nextAlert(alert);
		assertEquals("1013 : 지원하지 않는 플랫폼입니다. 관리자에게 문의해 주세요.", message(alert));
		assertEquals(SecureMailMaker.CONFIRM_UI, shownPage());
		assertNull(webView().getLastLoadDataWithBaseURL());
	}

	void openFirstListedMail() {
		ExpandableListView list = mailList();
		list.expandGroup(0);
		idle();
		// Converts child 0 of group 0 to a flat list position, then subtracts the first visible
		// position to get the index among the list's child views.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
		idle();
	}

	@Test
	public void savedMailOpensFromTheMailboxList() throws Exception {
		File mail = new SecureMailMaker(PW).write(new File(mailbox("기본 편지함"), "회의.html"), BODY);
		launch(new Intent(Intent.ACTION_MAIN));

		openFirstListedMail();
		assertEquals(SecureMailMaker.CONFIRM_UI, shownPage());
		List<String> items = new ArrayList<String>();
		mailMenu(items).dismiss();
		// A mail already in a mailbox offers only help; 메일 저장 appears for mails from outside.
		assertEquals(Arrays.asList("도움말"), items);

		confirm("confirmCode=nope");
		pageFinished();
		AlertDialog alert = nextAlert(null);
		assertEquals("패스워드가 맞지 않습니다.(102)", message(alert));
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Unlike a handed-over mail, a saved one keeps the activity open after a wrong password.
		assertFalse(activity.isFinishing());

		confirmPassword();
		assertEquals(Uri.fromFile(mail).toString(), webView().getLastLoadedUrl());
		pageFinished();
		assertEquals(BODY, promptAnswer(""));
		// The title is the stored file name, extension included.
		assertEquals("회의.html", titleText());
	}

	@Test
	public void externalMailIsSavedIntoAMailboxUnderAFreeName() throws Exception {
		File mail = new SecureMailMaker(PW).write(cacheFile("월간 보고.html"), BODY);
		launchWith(mail);
		File box = new File(mailRoot(), "기본 편지함");

		AlertDialog alert = null;
		// Saving twice: the second copy gets a (1) suffix before .html instead of overwriting the
		// first.
		for (String saved : new String[] { "월간 보고.html", "월간 보고(1).html" }) {
			List<String> items = new ArrayList<String>();
			AlertDialog menu = mailMenu(items);
			assertEquals(Arrays.asList("도움말", "메일 저장"), items);
			shadowOf(menu).clickOnItem(1);
			idle();
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			// The name offered is the file name without .html.
			assertEquals("월간 보고", ((EditText) dialog.findViewById(R.id.edtxt_mail_name)).getText().toString());
			alert = clickAndWait(dialog, AlertDialog.BUTTON_POSITIVE);
			assertEquals("저장 완료", title(alert));
			File file = new File(box, saved);
			assertEquals(file.getPath() + " 을 저장 완료하였습니다", message(alert));
			assertArrayEquals(Files.readAllBytes(mail.toPath()), Files.readAllBytes(file.toPath()));
			alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertFalse(activity.isFinishing());
		}
		// Both copies are listed in the first group.
		assertEquals(2, mailList().getExpandableListAdapter().getChildrenCount(0));

		// a file name without an extension is offered whole
		launchWith(new SecureMailMaker(PW).write(cacheFile("연간보고"), BODY));
		shadowOf(mailMenu(new ArrayList<String>())).clickOnItem(1);
		idle();
		assertEquals("연간보고", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtxt_mail_name)).getText().toString());
	}

	/** Decrypts a mail with two attachments and opens the attachment list from the mail menu. */
	ListView attachmentList(byte[] report) throws Exception {
		File mail = new SecureMailMaker(PW).attach("보고서.hwp", report).attach("메모.txt", "메모".getBytes("euc-kr"))
				.write(cacheFile("attach.html"), BODY);
		launchWith(mail);
		confirmPassword();
		pageFinished();

		List<String> items = new ArrayList<String>();
		AlertDialog menu = mailMenu(items);
		// 첨부파일 저장 is added as a third item for this decrypted mail with attachments.
		assertEquals(Arrays.asList("도움말", "메일 저장", "첨부파일 저장"), items);
		shadowOf(menu).clickOnItem(2);
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("첨부파일 저장", title(dialog));
		return find(dialog.getWindow().getDecorView(), ListView.class);
	}

	/** Taps an attachment row, then a button of the alert it shows. */
	void tapAttachment(ListView list, int row, int button) {
		// Taps the row's view; the choice alert that follows is answered with the given button: in
		// these tests NEGATIVE saves and POSITIVE opens.
		list.performItemClick(list.getChildAt(row), row, row);
		idle();
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("아래 메뉴를 선택해주세요.", message(choice));
		choice.getButton(button).performClick();
		idle();
	}

	@Test
	public void attachmentsAreListedSavedAndOpened() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] report = new byte[3000];
		// Fixed seed, so the bytes are the same each run; 3000 bytes are listed as 2.9Kb (3000 /
		// 1024 ≈ 2.93).
		new Random(7).nextBytes(report);
		ListView list = attachmentList(report);

		assertEquals(2, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("보고서.hwp", ((TextView) row.findViewById(R.id.fileNameText)).getText().toString());
		assertEquals("2.9Kb", ((TextView) row.findViewById(R.id.fileSizeText)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.ImageView01)).getDrawable());
		assertEquals("메모.txt", ((TextView) list.getChildAt(1).findViewById(R.id.fileNameText)).getText().toString());
		assertEquals("16b", ((TextView) list.getChildAt(1).findViewById(R.id.fileSizeText)).getText().toString());

		tapAttachment(list, 0, AlertDialog.BUTTON_NEGATIVE);
		AlertDialog alert = lastAlert();
		// Saving writes the attachment under INISAFEMail in external storage with its own name.
		File saved = new File(Environment.getExternalStorageDirectory(), "INISAFEMail/보고서.hwp");
		assertEquals("저장완료", title(alert));
		assertEquals(saved.getPath() + " 을 저장 완료하였습니다", message(alert));
		assertArrayEquals(report, Files.readAllBytes(saved.toPath()));

		tapAttachment(list, 0, AlertDialog.BUTTON_POSITIVE);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Opening starts a VIEW intent typed for .hwp whose data file holds the same bytes.
		assertEquals("application/x-hwp", view.getType());
		assertArrayEquals(report, Files.readAllBytes(new File(view.getData().getPath()).toPath()));
	}

	@Test
	public void attachmentListFollowsTheOpenedMail() throws Exception {
		new SecureMailMaker(PW).attach("다른.txt", "다른".getBytes("euc-kr")).write(new File(mailbox("기본 편지함"), "다른.html"), BODY);
		// The cached attach.html is opened first and its list dismissed, so the later list must
		// come from the mailbox mail, which has one attachment.
		attachmentList(new byte[10]);
		ShadowDialog.getLatestDialog().dismiss();

		openFirstListedMail();
		confirmPassword();
		pageFinished();
		List<String> items = new ArrayList<String>();
		// Looked up by label, so the test does not depend on the item's position.
		shadowOf(mailMenu(items)).clickOnItem(items.indexOf("첨부파일 저장"));
		idle();
		ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("다른.txt", ((TextView) list.getChildAt(0).findViewById(R.id.fileNameText)).getText().toString());
	}

	@Test
	public void savingAnAttachmentWithoutExternalStorageAsksForIt() throws Exception {
		// With storage removed, saving reports an error instead of writing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ListView list = attachmentList(new byte[10]);

		tapAttachment(list, 1, AlertDialog.BUTTON_NEGATIVE);
		AlertDialog alert = lastAlert();
		assertEquals("저장오류", title(alert));
		assertEquals("외부 저장소가 없습니다. SD카드를 삽입해주세요.", message(alert));
	}

	@Test
	public void linkInAMailOpensThroughAViewIntent() throws Exception {
		File mail = new SecureMailMaker(PW).write(cacheFile("mail.html"), BODY);
		launchWith(mail);

		// Returning true means the web view does not load the link itself; the activity starts a
		// VIEW intent for the same URI instead.
		assertTrue(webView().getWebViewClient().shouldOverrideUrlLoading(web(), "https://www.example.com/notice?id=7"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://www.example.com/notice?id=7"), view.getData());
	}
}
