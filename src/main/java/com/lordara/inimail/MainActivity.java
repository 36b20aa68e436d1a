/*
 * Lists encrypted mails stored on the device and opens them in an embedded WebView after the
 * reader enters a confirmation code. Mailboxes are directories under the app's files dir, and each
 * is one group in an expandable side list; the mailbox and mail lists are parallel and shared by
 * the adapter, the dialogs and loadData. Opening a mail runs a fixed chain: ReadISMailTask parses
 * it and shows its confirm page, and WebClient catches the "to-inisafemail" link and reloads the
 * mail. ReadISMContentsTask then decrypts the body, runs the license and open checks, and puts the
 * HTML into the page. Dialogs read the chosen mailbox from the shared mTargetIndex set by
 * whichever spinner was used last, and attachments are kept in the stream store under indexed
 * keys.
 */
package com.lordara.inimail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lordara.inimail.lib.SlidingMenu;
import com.lordara.ismail.AttachedFile;
import com.lordara.ismail.INISAFEMailFormatException;
import com.lordara.ismail.INISAFEMailReader;
import com.lordara.ismail.IOUtils;
import com.lordara.ismail.OpenCheckerContent;
import com.lordara.ismail.OptionDataContent;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Hosts the sliding mailbox menu and the mail WebView, and keeps all state shared by the dialogs,
 * the background tasks and the web clients as fields.
 */
public class MainActivity extends Activity {
	private SlidingMenu mSlidingMenu;
	ExpandableListView mExpandableListView;

	MailExpandableListAdapter mMailListAdapter;
	MenuListAdapter mMenuListAdapter;
	private IniWebView mWebView;

	public static final boolean DEBUG = true;

	/**
	 * Set by checkStorage to the files dir plus "/INISAFEMail_conf"; the folder is created there
	 * if missing.
	 */
	private String mConfigPath = null; // config 폴더 경로

	private boolean isEasterEgg = false;
	/**
	 * Works with mFinishFlag for the double-Back exit: the first Back press sets the flag and
	 * posts message 0 with a 2000 ms delay, and this handler clears the flag when that message
	 * arrives.
	 */
	private Handler mFinishHandler;
	private boolean mFinishFlag = false;

	private static final int EXTERNAL_MAIL = 1;
	private static final int INTERNAL_MAIL = 2;
	/**
	 * Holds HELP_PAGE (0), EXTERNAL_MAIL (1) or INTERNAL_MAIL (2). With EXTERNAL_MAIL, the alert
	 * overloads that take no close flag finish the activity once the user confirms.
	 */
	private int mMailViewStatus;
	/**
	 * URI of the mail being opened. ReadISMContentsTask reopens it on failure,
	 * shouldOverrideUrlLoading loads it after a code is entered, and onPageFinished compares page
	 * URLs against its string form.
	 */
	private Uri mTargetUri;
	/**
	 * Folder on external storage for saved attachments; stays null when external storage was not
	 * mounted during checkStorage.
	 */
	private File mAttachFileDir;
	private static final String MAIL_STORAGE_DIR = "/INISAFEMail";
	private static final String MAIL_STORAGE_DIR_DEFAULT = "/기본 편지함";
	private static final String LICENSE_FOR_ANDROID = "AND";
	/**
	 * Keyed stream store. This class writes "STREAM_KEY_CONFIRMUI" for the confirm page and
	 * "STREAM_KEY_DECRYPTED" plus the attachment index for each decrypted attachment.
	 */
	private AndroidStreamStoreProvider mMailSSP = null;
	/**
	 * Reader for the most recently parsed mail; each ReadISMailTask run replaces it, and the
	 * attachment and open-check code read it afterwards.
	 */
	private INISAFEMailReader mMailReader = null;
	/**
	 * Full path of the default mailbox; the delete-mailbox dialog refuses this path.
	 */
	private String mDefaultMailPath;

	private Button mMoveMailBtn;
	private Button mDelMailBtn;
	private Button mAddMailboxBtn;
	private Button mDelMailboxBtn;
	private Button mMenuBtn;

	private TextView mNumOfSelectTxt;

	/**
	 * Ids passed to showDialog. The Activity builds each dialog once in onCreateDialog and reuses
	 * it, so per-show values are refreshed in onPrepareDialog, and the attachment dialog is
	 * dropped with removeDialog so it is rebuilt for the next mail.
	 */
	private static final int ADD_MAILBOX_DIALOG = 0;
	private static final int DEL_MAILBOX_DIALOG = 1;
	private static final int MOVE_MAIL_DIALOG = 2;
	private static final int DEL_MAIL_DIALOG = 3;
	private static final int MAIL_MENU_DIALOG = 4;
	private static final int ATTACHED_FILE_DIALOG = 5;
	private static final int SAVE_MAIL_DIALOG = 6;

	/**
	 * View status, and also the message id sent to mFinishHandler in onKeyDown; its value 0 is
	 * what handleMessage checks for.
	 */
	private static final int HELP_PAGE = 0;
	/**
	 * Each spinner is built inside its dialog's onCreateDialog call and is kept so onPrepareDialog
	 * can reset its selection.
	 */
	private Spinner mMailBoxDelSpinner = null;
	private Spinner mMailBoxMoveSpinner = null;
	/**
	 * Decrypted mail HTML, written by ReadISMContentsTask and returned by WebChrome.onJsPrompt as
	 * the answer to the page's prompt call.
	 */
	private String mDecryptContent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fly_in_app);

		// LordaraProvider 모드 전환
		LordaraProvider.changeMode();

		// 메일함 status view set
		mExpandableListView = (ExpandableListView) findViewById(R.id.MailList);
		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingmenulayout);

		// storage check
		if (checkStorage()) {
			mMailboxeArr = new ArrayList<File>();
			mMailArr = new ArrayList<ArrayList<Mail>>();

			mMailListAdapter = new MailExpandableListAdapter(this,
					mMailboxeArr, mMailArr);
			mExpandableListView.setAdapter(mMailListAdapter);

			// MailList Child Item Click
			mExpandableListView
					.setOnChildClickListener(new OnMailClickListener());
		}

		// MainActivity finish sequence
		mFinishHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					mFinishFlag = false;
					IniLog.d("handleMessage mFlag : " + mFinishFlag);
				}
			}
		};

		// WebView Settings
		mWebView = (IniWebView) findViewById(R.id.webview_inimail);
		mWebView.initSetting();

		// WebClient & ChromeClient
		mWebView.setWebChromeClient(new WebChrome());
		mWebView.setWebViewClient(new WebClient());

		/** Sidebar button's code **/
		// ToggleSideBar(sidebar button)
		((Button) findViewById(R.id.btn_toggle_sidebar))
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mSlidingMenu.toggle();
					}
				});

		// 메일함 추가하기
		mAddMailboxBtn = (Button) findViewById(R.id.btn_add_mailbox);
		mAddMailboxBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(ADD_MAILBOX_DIALOG);
			}
		});

		// 메일함 삭제하기
		mDelMailboxBtn = (Button) findViewById(R.id.btn_del_mailbox);
		mDelMailboxBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DEL_MAILBOX_DIALOG);
			}
		});

		// 메일 이동하기
		mMoveMailBtn = (Button) findViewById(R.id.btn_move_mail);
		mMoveMailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(MOVE_MAIL_DIALOG);
			}
		});

		// 메일 삭제하기
		mDelMailBtn = (Button) findViewById(R.id.btn_del_mail);
		mDelMailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DEL_MAIL_DIALOG);
			}
		});

		// mail_menu_dialog
		mMenuBtn = (Button) findViewById(R.id.btn_mail_menu);
		mMenuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(MAIL_MENU_DIALOG);
			}
		});

		// No mail is checked at start, so the counter is blank and the move and delete buttons
		// stay hidden until refreshSideTitle swaps them in.
		mNumOfSelectTxt = (TextView) findViewById(R.id.txt_num_of_selected_mail);
		mNumOfSelectTxt.setText("");
		mMoveMailBtn.setVisibility(View.GONE);
		mDelMailBtn.setVisibility(View.GONE);

		// 메일 메뉴 리스트 (메일 MainActivity Menu)
		mMenuArr = new ArrayList<String>();
		mMenuArr.add(getResources().getString(R.string.menu_help));

		// With a saved state only the WebView page is restored, and no mail is parsed again.
		if (savedInstanceState != null) {
			// saved data exist
			mWebView.restoreState(savedInstanceState);
		} else {
			// from other application or no-saved-data
			Intent intent = getIntent();
			Uri intentData = intent.getData();
			// A data URI means another app sent a mail file, so it is opened at once and can later
			// be saved into a mailbox.
			if (intentData != null) {
				// 타 어플을 통해 실행
				mMailViewStatus = EXTERNAL_MAIL;
				// 메일 저장 메뉴 추가
				mMenuArr.add(getResources()
						.getString(R.string.menu_save_mail));

				mTargetUri = intentData;
				new ReadISMailTask().execute(mTargetUri);
			} else {
				// 실행 인자 없이 어플 자체적으로 실행됨
				loadHelpPage();
			}
		}

		// Built after mMenuArr is filled and shares that list, so any later add or remove must be
		// followed by notifyDataSetChanged.
		mMenuListAdapter = new MenuListAdapter(this, mMenuArr);

	}

	/**
	 * mMailboxeArr and mMailArr are parallel: mMailArr.get(i) holds the mails of
	 * mMailboxeArr.get(i). Every add or remove of a mailbox must touch both at the same index.
	 */
	private ArrayList<File> mMailboxeArr;
	private ArrayList<ArrayList<Mail>> mMailArr;
	private ArrayList<String> mMenuArr;

	@Override
	protected void onResume() {
		super.onResume();
		// Rescans the storage folders on every resume. loadData reuses the existing lists, so the
		// adapter still points at the same objects.
		loadData();
	}

	@Override
	protected void onStop() {
		super.onStop();

		mWebView.stopLoading();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.destroy();

		// Removes the "temporary" folder under the public external storage directory when the
		// activity is destroyed.
		String dir = Environment.getExternalStoragePublicDirectory(
				MAIL_STORAGE_DIR + File.separator + "temporary").getPath();
		removeDir(dir);

	}

	// Recursive 한 방식으로 디렉토리를 삭제한다.
	public static void removeDir(String path) {
		File temp = new File(path);

		if (!temp.exists())
			return;

		File[] files = temp.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				removeDir(file.getAbsolutePath());
			} else {
				file.delete();
			}
		}
		temp.delete();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the WebView state goes into the bundle; onCreate restores it when
		// savedInstanceState is not null.
		mWebView.saveState(outState);
	}

	/**
	 * Shows the bundled help page and hides the menu button, since the menu's mail actions need an
	 * opened mail.
	 */
	protected void loadHelpPage() {
		mMailViewStatus = HELP_PAGE;
		((TextView) findViewById(R.id.title_mail_name)).setText(getResources()
				.getString(R.string.title_help_page));
		mMenuBtn.setVisibility(View.INVISIBLE);

		mWebView.loadUrl("file:///android_asset/www/info.html");
	}

	private File mRootDir;

	/**
	 * Prepares the internal mail root, the default mailbox, the config folder and the attachment
	 * folder, then builds the stream store. It returns false only when building the store throws;
	 * its alert then finishes the activity after the user confirms.
	 */
	private boolean checkStorage() {

		// 내부 메모리 메일 저장소
		String rootPath = getApplicationContext().getFilesDir().getPath();
		mRootDir = new File(rootPath + MAIL_STORAGE_DIR);
		if (!mRootDir.exists()) {
			// mkdir creates only the last path level, which is enough here because the files dir
			// already exists.
			mRootDir.mkdir();
		}

		// Check default mail path
		mDefaultMailPath = rootPath + MAIL_STORAGE_DIR
				+ MAIL_STORAGE_DIR_DEFAULT;
		File f = new File(mDefaultMailPath);
		if (!f.exists()) {
			f.mkdir();
		}

		// config 폴더 생성
		mConfigPath = rootPath + "/INISAFEMail_conf";
		File config_dir = new File(mConfigPath);

		IniLog.d("config file", mConfigPath);

		if (!config_dir.exists()) {
			config_dir.mkdirs();
		}

		// External SD Check
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			mAttachFileDir = new File(path + MAIL_STORAGE_DIR);
			if (!mAttachFileDir.exists()) {
				mAttachFileDir.mkdir();
			}
		}
		IniLog.printDirectory(getApplicationContext().getFilesDir());

		// android stream store provider
		try {
			mMailSSP = AndroidStreamStoreProvider
					.createStreamStoreProvider(rootPath);
		} catch (Exception e) {
			e.printStackTrace();
			simpleAlert("생성오류", "저장 공간이 부족합니다", null, true);
			return false;
		}
		return true;
	}

	/**
	 * Rebuilds both parallel lists from disk. Each directory under mRootDir becomes a mailbox and
	 * each plain file in it becomes a Mail. Files not matching the html pattern are renamed with
	 * ".html" appended; their Mail keeps the old name and gets the new path.
	 */
	private void loadData() {
		// initialize
		if (mMailboxeArr != null && mMailArr != null) {
			mMailboxeArr.clear();
			mMailArr.clear();
		} else {
			mMailboxeArr = new ArrayList<File>();
			mMailArr = new ArrayList<ArrayList<Mail>>();
		}

		// List up MailBox Directories
		File[] mailboxes = mRootDir.listFiles();
		File[] mails;
		// Counts only directories, so i is the index of the mailbox just added and selects the
		// matching mail list.
		int i = 0;
		for (File each_mailbox : mailboxes) {
			if (each_mailbox.isDirectory()) {
				mMailboxeArr.add(each_mailbox);

				// List up Mails
				mails = each_mailbox.listFiles();
				mMailArr.add(new ArrayList<Mail>());
				for (File each_mail : mails) {
					if (each_mail.isFile()) {
						IniLog.d("이니세이프 메일의 이름은 "
								+ each_mail.getName());
						String mailName = each_mail.getName();
						long lastModified = each_mail.lastModified();

						// 외부파일 html로 변환
						if (mailName.matches(".*.html")) {
							mMailArr.get(i).add(
									new Mail(mailName, new Date(lastModified),
											each_mail.getPath()));
						} else {
							String newPath = each_mail.getAbsolutePath()
									+ ".html";
							each_mail.renameTo(new File(newPath));
							each_mail.setLastModified(lastModified);
							mMailArr.get(i).add(
									new Mail(mailName, new Date(lastModified),
											newPath));
						}
					}
				}

				i++;
			}
		}
		mMailListAdapter.notifyDataSetChanged();
	}

	/**
	 * 이동하거나 저장한 메일을 해당 메일함 목록에 추가한다.
	 */
	private void updateData(String url, File file) {
		File newfile = new File(url);
		for (int i = 0; i < mMailboxeArr.size(); i++) {
			if (mMailboxeArr.get(i).equals(file)) {
				mMailArr.get(i).add(
						new Mail(newfile.getName(), new Date(newfile.lastModified()),
								newfile.getPath()));
				break;
			}
		}
	}

	/**
	 * Posts to the UI thread so that worker threads, such as the save-mail thread, can refresh the
	 * list.
	 */
	protected void refreshExpandableListView() {
		runOnUiThread(new Runnable() {
			public void run() {
				mMailListAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * count may be negative; the delete dialog passes minus the number of mails it processed to
	 * lower the selection counter.
	 */
	protected void addCheckedOnListView(final int count) {
		runOnUiThread(new Runnable() {
			public void run() {
				mMailListAdapter.addChecked(count);
			}
		});
	}

	/**
	 * Expands the destination mailbox after a move so the moved mails are visible.
	 */
	protected void onExpandListView(final int pos) {
		runOnUiThread(new Runnable() {
			public void run() {
				mExpandableListView.expandGroup(pos);
				mMailListAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * The Activity calls this only the first time each id is shown. Views and listeners built here
	 * live as long as the cached dialog, which is why the add dialog clears its text field itself.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Creates a mailbox directory under mRootDir from the typed name. A name that is empty
		// after trimming is rejected, but the untrimmed text is used as the directory name. mkdir
		// returns false if the directory already exists, which shows the failure alert.
		case ADD_MAILBOX_DIALOG: {
			final LinearLayout view = (LinearLayout) View.inflate(this,
					R.layout.dlg_new_mailbox, null);

			dialog = new AlertDialog.Builder(this)
					.setTitle(
							getResources().getString(
									R.string.dlg_title_create_mailbox))
					.setView(view)
					.setPositiveButton(

							getResources().getString(R.string.btn_create),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The button callback already runs on the UI thread, so this
									// Runnable runs at once.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											final EditText mailbox = (EditText) view
													.findViewById(R.id.edtxt_mailbox_name);
											final String mailbox_name = mailbox
													.getText().toString();
											boolean isSuccess = false;
											int mailbox_len = mailbox_name
													.trim().length();
											File newMailbox = new File(
													mRootDir, mailbox_name);

											// check empty string
											if (mailbox_len <= 0) {
												simpleAlertOnUIThread(
														getResources()
																.getString(
																		R.string.dlg_title_create_fail),
														"메일함의 이름을 입력해주세요.",
														null, false);
												return;
											}

											// Create Mailbox
											isSuccess = newMailbox.mkdir();
											// The new mailbox is added to both parallel lists
											// together, keeping their indices in step.
											if (isSuccess) {
												mMailboxeArr.add(newMailbox);
												mMailArr
														.add(new ArrayList<Mail>());
												refreshExpandableListView();

												// input text clear
												Runnable runner = new Runnable() {
													@Override
													public void run() {
														mailbox.setText("");
													}
												};
												runOnUiThread(runner);

												simpleAlertOnUIThread(
														getResources()
																.getString(
																		R.string.dlg_title_create_complete),
														"메일함을 생성하였습니다.", null,
														false);
											} else {
												simpleAlertOnUIThread(
														getResources()
																.getString(
																		R.string.dlg_title_create_fail),
														"메일함 생성에 실패하였습니다.",
														null, false);
											}
										}
									});
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.btn_cancel), null)
					.create();

			break;
		}
		// Deletes the mailbox chosen in the spinner. The default mailbox and any mailbox with
		// entries are refused; only an empty non-default directory is deleted and removed from
		// both lists.
		case DEL_MAILBOX_DIALOG: {
			// Spinner
			mMailBoxDelSpinner = createSelectMailboxSpinner();

			View deleteMailboxView = createDeleteMailboxDlgCustomView(mMailBoxDelSpinner);
			dialog = new AlertDialog.Builder(this)
					.setTitle(
							getResources().getString(
									R.string.dlg_title_delete_mailbox))
					.setView(deleteMailboxView)
					.setPositiveButton(
							getResources().getString(R.string.btn_delete),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// get File of Mailbox directory
									final File mBoxPath = mMailboxSpinAdapter
											.getItem(mTargetIndex);
									if (mBoxPath != null) {
										IniLog.i("Try to delete", mBoxPath
												.getAbsolutePath());
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												int n_child = mBoxPath.list().length;

												if (mDefaultMailPath
														.equalsIgnoreCase(mBoxPath
																.getAbsolutePath())) {
													// default path
													simpleAlertOnUIThread(
															getResources()
																	.getString(
																			R.string.dlg_title_delete_fail),
															getResources()
																	.getString(
																			R.string.dlg_msg_delete_default_mailbox_fail),
															null, false);

												} else if (n_child > 0) {
													// not empty
													simpleAlertOnUIThread(
															getResources()
																	.getString(
																			R.string.dlg_title_delete_fail),
															getResources()
																	.getString(
																			R.string.dlg_msg_delete_mailbox_exist_fail),
															null, false);
												} else if (mBoxPath.delete()) {
													// The same index works for both lists because the
													// spinner adapter is built over mMailboxeArr, so
													// spinner positions are mailbox indices.
													mMailboxeArr
															.remove(mTargetIndex);
													mMailArr
															.remove(mTargetIndex);
													refreshExpandableListView();

													simpleAlertOnUIThread(
															getResources()
																	.getString(
																			R.string.dlg_title_delete_complete),
															getResources()
																	.getString(
																			R.string.dlg_msg_delete_mailbox_complete),
															null, false);
												} else {
													simpleAlertOnUIThread(
															getResources()
																	.getString(
																			R.string.dlg_title_delete_fail),
															getResources()
																	.getString(
																			R.string.dlg_msg_delete_mailbox_fail),
															null, false);
												}
											}
										});
									}
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.btn_cancel), null)
					.create();
			break;
		}
		// Moves every checked mail in every mailbox into the chosen mailbox by renaming its file,
		// then reports the counts of moves that succeeded, names already present and rename
		// failures.
		case MOVE_MAIL_DIALOG: {
			// Spinner
			mMailBoxMoveSpinner = createSelectMailboxSpinner();

			View moveMailView = createMoveMailDlgCustomView(mMailBoxMoveSpinner);
			dialog = new AlertDialog.Builder(this)
					.setTitle(
							getResources().getString(R.string.dlg_title_move_mail))
					.setView(moveMailView)
					.setPositiveButton(
							getResources().getString(R.string.btn_move),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									final File selectedMailboxFile = mMailboxSpinAdapter
											.getItem(mTargetIndex);

									if (selectedMailboxFile != null) {
										IniLog.i("Try to move",
												selectedMailboxFile
														.getAbsolutePath());
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												int n_move_success = 0;
												int n_move_fail = 0;
												int n_move_same_name = 0;

												for (int i = 0; i < mMailArr
														.size(); i++) {
													// Walks each mail list from the end so remove(j)
													// does not shift entries still to be visited. With
													// checked mails at 1 and 3, index 3 is removed
													// first, then 1.
													for (int j = mMailArr
															.get(i).size() - 1; j >= 0; j--) {

														Mail check = mMailArr
																.get(i).get(j);
														if (check.isChecked()) {
															// The check mark is cleared before the move is
															// tried, so a mail that fails to move is also left
															// unchecked.
															mMailArr.get(i)
																	.get(j)
																	.setChecked(
																			false);

															File oldFile = new File(
																	mMailArr.get(
																			i)
																			.get(j)
																			.getPath());

															File newFile = new File(
																	selectedMailboxFile,
																	mMailArr
																			.get(i)
																			.get(j)
																			.getName());

															// A name already in the target counts as a
															// duplicate. This includes moving a mail into its
															// own mailbox, because the target file then is the
															// source file.
															if (newFile
																	.exists())
																n_move_same_name++;
															else if (oldFile
																	.renameTo(newFile)) {
																mMailArr
																		.get(i)
																		.remove(j);
																updateData(
																		newFile.getPath(),
																		selectedMailboxFile);
																n_move_success++;
															} else {
																// fail
																n_move_fail++;
															}
														}
													}
												}

												onExpandListView(mTargetIndex);
												// Outcomes: no failures and no duplicates means all
												// moved; no failures with duplicates gives the
												// duplicate message; failures with nothing moved and
												// no duplicates means all failed. Any other mix
												// gives a summary; for example 2 moved, 1 duplicate
												// and 1 failed gives "2개 성공, 1개 중복, 1개 실패".
												if (n_move_fail == 0) {
													// fail==0 && sn==0 : 모두 성공
													// fail==0 && sn!=0 : 일부 성공,
													// 동일 파일명 존재
													if (n_move_same_name != 0) {
														simpleAlertOnUIThread(
																getResources()
																		.getString(
																				R.string.dlg_title_move_fail),
																"동일 이름의 메일이 존재하여 "
																		+ n_move_same_name
																		+ "개 메일을 이동하지 못했습니다.",
																null, false);
													} else {
														simpleAlertOnUIThread(
																getResources()
																		.getString(
																				R.string.dlg_title_move_complete),
																n_move_success
																		+ "개의 메일을 모두 이동하였습니다.",
																null, false);
													}
												} else if (n_move_success == 0
														&& n_move_same_name == 0) {
													// fail!=0 && sn==0 && s==0
													// : 모두 fail
													simpleAlertOnUIThread(
															getResources()
																	.getString(
																			R.string.dlg_title_move_fail),
															n_move_fail
																	+ "개의 메일이 모두 이동 실패하였습니다.",
															null, false);
												} else {
													// sn!=0 || s!=0
													simpleAlertOnUIThread(
															getResources()
																	.getString(
																			R.string.dlg_title_move_fail),
															n_move_success
																	+ "개 성공, "
																	+ n_move_same_name
																	+ "개 중복, "
																	+ n_move_fail
																	+ "개 실패",
															null, false);
												}

											}
										});
									}
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.btn_cancel), null)
					.create();
			break;
		}
		// Deletes the files of all checked mails across all mailboxes and removes the deleted ones
		// from the lists. The message set here is replaced by onPrepareDialog with the current
		// checked count before each show.
		case DEL_MAIL_DIALOG: {
			dialog = new AlertDialog.Builder(this)
					.setMessage(
							"0" + getResources().getString(
									R.string.dlg_msg_want_to_delete))
					.setPositiveButton(
							getResources().getString(R.string.btn_delete),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {

											int n_delete_success = 0;
											int n_delete_fail = 0;

											for (int i = 0; i < mMailArr.size(); i++) {
												// Iterates backwards for the same reason as the move
												// loop: removing index j leaves smaller, unvisited
												// indices unchanged.
												for (int j = mMailArr.get(i)
														.size() - 1; j >= 0; j--) {
													Mail check = mMailArr.get(
															i).get(j);
													if (check.isChecked()) {
														IniLog.d("try to delete file \""
																+ mMailArr.get(
																		i)
																		.get(j)
																		.getPath()
																+ "\" in ("
																+ i
																+ ":"
																+ j
																+ ")");
														mMailArr.get(i).get(j)
																.setChecked(
																		false);

														File file = new File(
																mMailArr.get(i)
																		.get(j)
																		.getPath());
														if (file.delete()) {
															mMailArr.get(i)
																	.remove(j);
															n_delete_success++;
														} else {
															// fail
															n_delete_fail++;
														}
													}
												}
											}

											refreshExpandableListView();
											// Every processed mail was unchecked, whatever the
											// outcome, so the counter drops by successes plus
											// failures. With 3 checked, 2 deleted and 1 failed, it
											// falls by 3 to 0 and the mailbox buttons come back.
											addCheckedOnListView(-1
													* (n_delete_success + n_delete_fail));
											if (n_delete_fail == 0) {
												simpleAlertOnUIThread(
														getResources()
																.getString(
																		R.string.dlg_title_delete_complete),
														n_delete_success
																+ "개의 메일을 모두 삭제하였습니다.",
														null, false);
											} else if (n_delete_success == 0) {
												simpleAlertOnUIThread(
														getResources()
																.getString(
																		R.string.dlg_title_delete_fail),
														n_delete_fail
																+ "개의 메일이 모두 삭제 실패하였습니다.",
														null, false);
											} else {
												simpleAlertOnUIThread(
														getResources()
																.getString(
																		R.string.dlg_title_delete_complete),
														n_delete_success
																+ "개 성공, "
																+ n_delete_fail
																+ "개 실패",
														null, false);
											}
										}
									});

								}
							})
					.setNegativeButton(
							getResources().getString(R.string.btn_cancel), null)
					.create();
			break;
		}
		// Dispatches on the tapped label's text, not its position, because the menu items change
		// with the open mail's state.
		case MAIL_MENU_DIALOG: {
			dialog = new AlertDialog.Builder(this).setAdapter(mMenuListAdapter,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String label = (String) mMenuListAdapter.getItem(which);
							if (label.equals(getResources().getString(
									R.string.menu_help))) {
								loadHelpPage();
								return;
							}

							else if (label.equals(getResources().getString(
									R.string.menu_save_attached_file))) {
								showDialog(ATTACHED_FILE_DIALOG);
							}

							else if (label.equals(getResources().getString(
									R.string.menu_save_mail))) {
								showDialog(SAVE_MAIL_DIALOG);
							} else {
								IniLog.e("Undefined Menu", "Menu name: "
										+ label + " / Button Index: " + which);
							}

						}
					}).create();
			break;
		}
		// The view is null when the current mail has no attachments. ReadISMailTask removes this
		// dialog before each new mail so the list is rebuilt.
		case ATTACHED_FILE_DIALOG: {
			View atxtFileDialog = createAttachedFileCustomView();
			dialog = new AlertDialog.Builder(this)
					.setTitle(
							getResources().getString(
									R.string.menu_save_attached_file))
					.setView(atxtFileDialog).create();

			break;
		}
		// Copies the mail passed in by another app into the chosen mailbox as "<name>.html", on a
		// background thread because the source is read through the content resolver.
		case SAVE_MAIL_DIALOG: {
			final View selDirView = createSaveMailDlgCustomView();
			dialog = new AlertDialog.Builder(this)
					.setTitle(
							getResources().getString(R.string.dlg_title_save_mail))
					.setView(selDirView)
					.setPositiveButton(
							getResources().getString(R.string.btn_save),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									final File targetFolder = mMailboxSpinAdapter
											.getItem(mTargetIndex);
									if (targetFolder != null) {
										new Thread() {
											@Override
											public void run() {
												Uri mailUri = getIntent()
														.getData();
												String fname = ((EditText) selDirView
														.findViewById(R.id.edtxt_mail_name))
														.getText().toString();

												String targetPath = targetFolder
														+ File.separator
														+ fname;

												IniLog.i("Try to save \""
														+ fname + "\" into "
														+ '"'
														+ targetFolder
																.getAbsolutePath()
														+ '"');

												// Finds an unused name by adding a counter: if
												// "mail.html" exists it tries "mail(1).html", then
												// "mail(2).html", and so on.
												int index = 1;
												File newFile = new File(
														targetPath + ".html");
												while (newFile.exists()) {
													targetPath = targetFolder
															+ File.separator
															+ fname + "("
															+ index++ + ")";
													newFile = new File(
															targetPath + ".html");
												}

												InputStream input = null;
												FileOutputStream fos = null;
												try {
													targetPath += ".html";
													// Reads from the launching intent's data URI, which
													// is the external mail shown, since this dialog is
													// only offered for an external launch.
													input = getContentResolver()
															.openInputStream(
																	mailUri);
													fos = new FileOutputStream(
															targetPath);
													IOUtils.copyLarge(input,
															fos);

													final String savedPath = targetPath;
													// updateData changes the shared lists, so it runs on
													// the UI thread; the refresh and alert also post
													// themselves to the UI thread.
													runOnUiThread(new Runnable() {
														public void run() {
															updateData(savedPath,
																	targetFolder);
														}
													});
													refreshExpandableListView();
													simpleAlertOnUIThread(
															getResources()
																	.getString(
																			R.string.dlg_title_save_complete),
															targetPath
																	+ " 을 저장 완료하였습니다",
															null, false);
												} catch (Exception e) {
													simpleAlertOnUIThread(
															getResources()
																	.getString(
																			R.string.dlg_title_save_fail),
															"파일을 저장하는 중 오류가 발생하였습니다",
															null, false);
												} finally {
													IOUtils.closeQuietly(input);
													IOUtils.closeQuietly(fos);

												}
											}
										}.start();
									}
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.btn_cancel), null)
					.create();
			break;
		}
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DEL_MAILBOX_DIALOG:
			// Starts the delete-mailbox spinner at the first mailbox. The adapter refresh and
			// selection are posted to the spinner so they apply after the mailbox list may have
			// changed.
			if (mMailboxSpinAdapter != null) {
				mTargetIndex = 0;
			}
			mMailBoxDelSpinner.post(new Runnable() {
				public void run() {
					mMailboxSpinAdapter.notifyDataSetChanged();
					mMailBoxDelSpinner.setSelection(mTargetIndex);
				}
			});
			break;
		case MOVE_MAIL_DIALOG: {
			// getNumOfChecked counts the Mail check flags directly instead of using the adapter's
			// running counter.
			int nChecked = mMailListAdapter.getNumOfChecked();
			((AlertDialog) dialog).setMessage(nChecked
					+ getResources().getString(R.string.dlg_msg_want_to_move));

			mTargetIndex = 0;
			mMailBoxMoveSpinner.post(new Runnable() {
				public void run() {
					mMailBoxMoveSpinner.setSelection(mTargetIndex);
				}
			});

			break;
		}
		case DEL_MAIL_DIALOG: {
			int nChecked = mMailListAdapter.getNumOfChecked();
			((AlertDialog) dialog).setMessage(nChecked
					+ getResources().getString(R.string.dlg_msg_want_to_delete));
			break;
		}
		}
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * UI 스레드에서 호출하는 alert (외부 메일 열람 중이면 확인 후 종료)
	 */
	protected void simpleAlert(final String title, final String message,
			final Runnable noticPositiveRun) {
		// The three-argument form closes the activity after confirmation when viewing an external
		// mail, so any error during an external open ends the session.
		boolean closeActivity = mMailViewStatus == EXTERNAL_MAIL;
		simpleAlert(title, message, noticPositiveRun, closeActivity);
	}

	/**
	 * Must run on the UI thread because it builds and shows a dialog. On confirm it runs the
	 * optional callback first, then finishes the activity if requested.
	 */
	protected void simpleAlert(final String title, final String message,
			final Runnable noticPositiveRun, final boolean closeThisActivity) {
		// Alert
		AlertDialog.Builder terminateAlrt = new AlertDialog.Builder(this);
		terminateAlrt.setTitle(title);
		terminateAlrt.setMessage(message);
		terminateAlrt.setPositiveButton(
				getResources().getString(R.string.btn_confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (noticPositiveRun != null)
							noticPositiveRun.run();

						if (closeThisActivity) {
							new Runnable() {
								@Override
								public void run() {
									finish();
								}
							}.run();
						}
					}
				});
		terminateAlrt.show();
	}

	/**
	 * UI 스레드가 아닌 곳에서도 사용할 수 있는 alert (외부 메일 열람 중이면 확인 후 종료)
	 */
	protected void simpleAlertOnUIThread(final String title,
			final String message, final Runnable runEndOfDialog) {

		// Same closing rule as the UI-thread overload: close only for external mail.
		boolean closeActivity = mMailViewStatus == EXTERNAL_MAIL;
		simpleAlertOnUIThread(title, message, runEndOfDialog, closeActivity);
	}

	/**
	 * Posts the alert to the UI thread, so background tasks and threads can report errors through
	 * it.
	 */
	protected void simpleAlertOnUIThread(final String title,
			final String msg, final Runnable runEndOfDialog,
			final boolean closeThisActivity) {
		runOnUiThread(new Runnable() {
			public void run() {
				simpleAlert(title, msg, runEndOfDialog, closeThisActivity);
			}
		});
	}

	private View createDeleteMailboxDlgCustomView(Spinner mailBoxSpinner) {
		return createMailDlgView(mailBoxSpinner);
	}

	private View createMoveMailDlgCustomView(Spinner mailBoxSpinner) {
		return createMailDlgView(mailBoxSpinner);
	}

	/**
	 * Wraps the given spinner in a vertical layout. Each dialog creates its own spinner, since a
	 * view can have only one parent.
	 */
	private View createMailDlgView(Spinner mailBoxSpinner) {
		// root view
		LinearLayout view = new LinearLayout(this);
		view.setOrientation(LinearLayout.VERTICAL);

		// spinner
		view.addView(mailBoxSpinner);

		return view;
	}

	/**
	 * Builds the save-mail form: a mailbox spinner above a name field. For a "file" URI the field
	 * defaults to the URL-decoded last path segment without its extension, e.g.
	 * ".../my%20mail.html" gives "my mail"; other schemes, or a decode error, use the default name
	 * resource.
	 */
	private View createSaveMailDlgCustomView() {
		// view
		LinearLayout view = new LinearLayout(this);
		// spinner
		String savename;
		Uri mailuri = getIntent().getData();

		if ("file".equals(mailuri.getScheme())) {
			String mailName = mailuri.toString();
			int index = mailName.lastIndexOf(File.separator);
			try {
				savename = URLDecoder
						.decode(mailName.toString().substring(index + 1),
								"UTF-8");
				// Only the part after the last dot is dropped, so "a.b.html" becomes "a.b"; a name
				// with no dot stays whole.
				if (savename.lastIndexOf(".") >= 0)
					savename = savename.substring(0, savename.lastIndexOf("."));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				savename = getResources().getString(
						R.string.default_save_mail_name);
			}

		} else {
			savename = getResources().getString(
					R.string.default_save_mail_name);
		}

		LinearLayout nameView = (LinearLayout) View.inflate(this,
				R.layout.dlg_save_mail, null);
		((EditText) nameView.findViewById(R.id.edtxt_mail_name))
				.setText(savename);

		Spinner mailBoxSpinner = createSelectMailboxSpinner();

		view.setOrientation(LinearLayout.VERTICAL);
		view.addView(mailBoxSpinner);
		view.addView(nameView);

		return view;
	}

	private MailBoxCustomAdapter mMailboxSpinAdapter;

	/**
	 * Each call replaces the shared mMailboxSpinAdapter, so dialog handlers read positions from
	 * the adapter of the spinner created last. Selection writes the shared mTargetIndex that the
	 * delete, move and save dialogs all use.
	 */
	private Spinner createSelectMailboxSpinner() {
		mMailboxSpinAdapter = new MailBoxCustomAdapter(this,
				android.R.layout.simple_spinner_item, mMailboxeArr);
		Spinner spinner = new Spinner(this);
		spinner.setPrompt(getResources().getString(R.string.select_mailbox));
		mMailboxSpinAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(mMailboxSpinAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mTargetIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		return spinner;
	}

	/**
	 * Lists the current mail's attachments; tapping one opens fileAlert for that index. It returns
	 * null when there are no attachments.
	 */
	private View createAttachedFileCustomView() {
		AttachedFile[] mAttachedFiles = mMailReader.getAttachedFiles();
		ArrayList<AttachedFile> aflist = new ArrayList<AttachedFile>();
		if (mAttachedFiles != null && mAttachedFiles.length > 0) {
			for (int i = 0; i < mAttachedFiles.length; i++)
				aflist.add(mAttachedFiles[i]);

			// View
			LinearLayout lLayout = new LinearLayout(this);
			ListView list = new ListView(this);
			list.setAdapter(new AttachedFileCustomAdapter(this,
					R.layout.listview_attachedfile, aflist));
			list.setSelector(R.color.black);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					fileAlert(position);
				}
			});

			lLayout.setOrientation(LinearLayout.VERTICAL);
			lLayout.addView(list);

			return lLayout;
		}
		return null;
	}

	/**
	 * Offers save, open or cancel for attachment fileIndex. The index also selects the decrypted
	 * stream key "STREAM_KEY_DECRYPTED" plus the index, stored by ReadISMContentsTask.
	 */
	protected void fileAlert(final int fileIndex) {
		AlertDialog.Builder fileAlrt = new AlertDialog.Builder(this);
		fileAlrt.setMessage("아래 메뉴를 선택해주세요.");

		// The negative button is the save action; it writes the attachment to external storage in
		// the background.
		fileAlrt.setNegativeButton(
				getResources().getString(R.string.btn_save),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new SaveAttachedFileTask().execute(fileIndex);
					}
				});

		fileAlrt.setPositiveButton(
				getResources().getString(R.string.btn_open),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						AttachedFile mAttachedFile = mMailReader
								.getAttachedFiles()[fileIndex];
						String ext = mAttachedFile.getExt();
						IniLog.d("fileExtension : " + ext);
						// 확장자를 통해 파일 타입을 구분한다.
						String mime = null;

						// Works out the MIME type from the extension, with fixed fallbacks for xls
						// and hwp when the platform map has no entry. A file with no type found is
						// never opened and shows a notice instead.
						if (ext != null) {
							MimeTypeMap map = MimeTypeMap.getSingleton();
							mime = map.getMimeTypeFromExtension(ext);
							if (mime == null && ext.equals("xls"))
								mime = "application/vnd.ms-excel";
							if (mime == null && ext.equals("hwp"))
								mime = "application/x-hwp";
						}
						// mime type을 알 수 없는 파일은 열지 않는다.
						if (mime != null) {
							try {
								// Asks the stream store for a file holding the decrypted
								// attachment, so an external viewer can be given a file URI.
								File file = mMailSSP.getContentFile(
										"STREAM_KEY_DECRYPTED"
												+ fileIndex,
										mAttachedFile.getFileName());
								if (file.exists()) {
									IniLog.d("Found " + file.getAbsolutePath());
									intent.setDataAndType(Uri.fromFile(file),
											mime);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									try {
										startActivity(intent);
									} catch (ActivityNotFoundException e) {
										IniLog.e("getApplicationContext() : No application available to view PDF");
									}
								} else {
									IniLog.e("File Not Found: "
											+ file.getAbsolutePath());
								}
							} catch (Exception e) {
								IniLog.e("Exception : " + e);
							}
						} else {
							simpleAlert("알림", "열람 가능한 파일이 아닙니다", null, false);
						}

					}
				});

		fileAlrt.setNeutralButton(getResources().getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		fileAlrt.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the sliding menu. Otherwise the first press shows a toast and arms
			// the exit flag for 2000 ms, and a second press within that window finishes the
			// activity.
			if (mSlidingMenu.isBehindShowing()) {
				mSlidingMenu.showAbove();
				return true;
			} else if (!mFinishFlag) {
				Toast.makeText(this, "'뒤로'버튼을 한번 더 누르시면 종료됩니다.",
						Toast.LENGTH_SHORT).show();
				mFinishFlag = true;
				mFinishHandler.sendEmptyMessageDelayed(HELP_PAGE, 2000);
			} else {
				// finish mainActivity
				finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			mSlidingMenu.toggle();
			return true;
		}
		return false;
	}

	/**
	 * Runs on the task thread after decryption and decides whether the mail may be shown. The
	 * license comes first; then, for OPEN_CHK "1" or "2", a server check is made. Each block posts
	 * a numbered alert and returns false; true means the mail may be displayed.
	 */
	public boolean getOpenCheckerContentRes() {
		OptionDataContent optionData = mMailReader.getOptionDataContent();
		OpenCheckerContent openChecker = mMailReader.getOpenCheckerContent();

		// 플랫폼 라이선스 확인
		String license = optionData.getStringValue("CLI_ALLOW");
		IniLog.d("Android License Check lic", license);
		// A missing or empty CLI_ALLOW is passed as "NULL", which checkLicense accepts, so mails
		// without a platform list open on this platform.
		if (!checkLicense(license == null || license.equals("") ? "NULL"
				: license)) {
			simpleAlertOnUIThread("알림",
					"1013 : 지원하지 않는 플랫폼입니다. 관리자에게 문의해 주세요.", null);
			return false;
		}

		String openChk = optionData.getStringValue("OPEN_CHK", "0");
		String charset = optionData.getStringValue("CHARSET");
		if (charset == null || charset.equals("")) {
			// Charset used to read the all-recipients check response; it defaults to euc-kr when
			// the option is absent or empty.
			charset = "euc-kr";
		}

		// 열람 가능 여부 확인 (OPEN_CHK 1, 2)
		if (!openChk.equals("0")
				&& (openChk.equals("1") || openChk.equals("2"))) {
			// With no open-check data, mode "1" blocks the mail and mode "2" lets it open.
			if (openChecker == null) {
				if (openChk.equals("1")) {
					simpleAlertOnUIThread("알림",
							"1000 : 열람 가능 여부를 확인할 수 없습니다.", null);
					return false;
				}
			} else {
				String allUrl = openChecker.getOpenChkAllURL();
				if (allUrl == null) {
					simpleAlertOnUIThread("알림",
							"1001 : 열람 가능 여부를 확인할 수 없습니다.", null);
					return false;
				}
				String allResponse = openChecker.getURLResponse(allUrl, charset);
				IniLog.d("openCheck Response Data", allResponse);
				if (allResponse == null) {
					simpleAlertOnUIThread("알림",
							"1002 : 열람 가능 여부를 확인할 수 없습니다.", null);
					return false;
				}
				if (allResponse.equalsIgnoreCase("error:1")) {
					simpleAlertOnUIThread("알림", "1003 : "
							+ openChecker.getOpenChkCantConnMsg() + " (1)", null);
					return false;
				}
				if (allResponse.equalsIgnoreCase("error:2")) {
					simpleAlertOnUIThread("알림", "1004 : "
							+ openChecker.getOpenChkCantConnMsg() + " (2)", null);
					return false;
				}

				// Only the first character is the verdict. "Y" blocks and shows the rest of the
				// response, or the default message if the rest is blank; "N" opens; "A" goes on to
				// the per-mail check; anything else blocks. An empty response makes substring
				// throw, and the caller's catch turns that into a failed open.
				String allResult = allResponse.substring(0, 1);
				if (allResult.equalsIgnoreCase("Y")) {
					IniLog.d("Open Check Result is Y(1) : block mail open after print msg. ");
					try {
						String msg = allResponse.substring(1);
						simpleAlertOnUIThread("알림", "1005 : "
								+ (msg.trim().equals("") ? openChecker
										.getOpenChkDefMsg() : msg), null);
						return false;
					} catch (Exception e) {
						e.printStackTrace();
						simpleAlertOnUIThread("알림", "1006 : 메일 열람을 할수 없습니다.",
								null);
						return false;
					}
				}
				if (allResult.equalsIgnoreCase("N")) {
					IniLog.d("Open Check Result is N(1) : mail open ");
				} else {
					if (!allResult.equalsIgnoreCase("A")) {
						IniLog.d("Open Check Result is else");
						simpleAlertOnUIThread("알림",
								"1012: 열람 가능 여부를 확인할 수 없습니다.", null);
						return false;
					}
					// 특정 사용자에 대한 열람 가능 여부 확인
					IniLog.d("Open Check Result is A(1) : mail open (a specific user)");
					String mailUrl = openChecker.getOpenChkMailURL();
					if (mailUrl == null) {
						simpleAlertOnUIThread("알림",
								"1007 : 열람 가능 여부를 확인할 수 없습니다.", null);
						return false;
					}
					// The per-mail response is read without the charset argument. Here "Y" blocks
					// the same way, and every other first character lets the mail open.
					String mailResponse = openChecker.getURLResponse(mailUrl);
					if (mailResponse == null) {
						simpleAlertOnUIThread("알림",
								"1008 : 열람 가능 여부를 확인할 수 없습니다.", null);
						return false;
					}
					if (mailResponse.equalsIgnoreCase("error:1")) {
						simpleAlertOnUIThread("알림", "1009 : "
								+ openChecker.getOpenChkCantConnMsg() + " (1)", null);
						return false;
					}
					if (mailResponse.equalsIgnoreCase("error:2")) {
						simpleAlertOnUIThread("알림", "1010 : "
								+ openChecker.getOpenChkCantConnMsg() + " (2)", null);
						return false;
					}

					String mailResult = mailResponse.substring(0, 1);
					if (mailResult.equalsIgnoreCase("Y")) {
						IniLog.d("Open Check Result is Y(2) : block mail open after print msg. ");
						String msg = mailResponse.substring(1);
						simpleAlertOnUIThread("알림", "1011 : "
								+ (msg.trim().equals("") ? openChecker
										.getOpenChkDefMsg() : msg), null);
						return false;
					}
					if (mailResult.equalsIgnoreCase("N")) {
						IniLog.d("Open Check Result is N(2) : mail open ");
					}
				}
			}
		}
		return true;
	}

	/**
	 * Splits the list on "|" and accepts it if any entry equals "AND", ignoring case. For example
	 * "WIN|AND" passes and "WIN|IOS" fails; "NULL" in any case always passes.
	 */
	public boolean checkLicense(String license) {
		if (license.equalsIgnoreCase("NULL")) {
			return true;
		}
		String[] licenses = license.split("\\|");
		for (int i = 0; i < licenses.length; i++) {
			if (LICENSE_FOR_ANDROID.equalsIgnoreCase(licenses[i])) {
				IniLog.d("Android License Check Sucess. ");
				return true;
			}
		}
		return false;
	}

	/**
	 * Position last picked in a mailbox spinner; it is shared by the delete-mailbox, move-mail and
	 * save-mail dialogs.
	 */
	private int mTargetIndex;

	/**
	 * Compares canonical paths, so ".." parts and symlinks are resolved first. The trailing
	 * separator stops a sibling with the same prefix from matching: "/sd/INISAFEMail2/x" is not
	 * inside "/sd/INISAFEMail".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Writes decrypted attachment index[0] to the external attachment folder under a name not yet
	 * taken, reporting the result with alerts posted to the UI thread.
	 */
	class SaveAttachedFileTask extends AsyncTask<Integer, Integer, Integer> {
		ProgressDialog dlgLoading;

		@Override
		protected void onPreExecute() {
			dlgLoading = ProgressDialog.show(MainActivity.this, null,
					"보안메일을 검사하고 있습니다...");
		}

		@Override
		protected Integer doInBackground(Integer... index) {
			AttachedFile mAttachedFile = mMailReader.getAttachedFiles()[index[0]];

			// 파일 이름 중복 check
			int cnt = 1;
			String attachedFileName = mAttachFileDir
					+ File.separator
					+ mAttachedFile.getFileName();
			File chk = new File(attachedFileName);
			while (chk.exists()) {
				String fileName = mAttachedFile.getFileName();
				int pos = fileName.lastIndexOf(".");
				if (pos != -1) {
					// 이름과 확장자를 구분할 수 있는 경우
					attachedFileName = mAttachFileDir + File.separator
							+ fileName.substring(0, pos) + "(" + cnt++ + ")."
							+ fileName.substring(pos + 1);
				} else {
					attachedFileName = mAttachFileDir + File.separator
							+ fileName + "(" + cnt++ + ")";
				}
				chk = new File(attachedFileName);
			}

			InputStream in = null;
			FileOutputStream fOut = null;
			try {
				// 이니세이프 메일로 부터 파일 복호화
				if (mAttachFileDir == null || !mAttachFileDir.exists()) {
					simpleAlertOnUIThread("저장오류", "외부 저장소가 없습니다. SD카드를 삽입해주세요.", null,
							false);
					return null;
				}
				// The attachment's file name comes from the mail, so the final path is checked to
				// still lie inside the attachment folder before anything is written.
				if (!isInsideDir(mAttachFileDir, new File(attachedFileName))) {
					simpleAlertOnUIThread("저장오류", "파일을 저장하는 중 오류가 발생하였습니다", null, false);
					return null;
				}
				in = mMailSSP
						.getInputStream("STREAM_KEY_DECRYPTED"
								+ index[0]);

				fOut = new FileOutputStream(attachedFileName);
				IOUtils.copyLarge(in, fOut);

				simpleAlertOnUIThread("저장완료", attachedFileName
						+ " 을 저장 완료하였습니다", null, false);

			} catch (Exception e) {
				simpleAlertOnUIThread("저장오류", "파일을 저장하는 중 오류가 발생하였습니다", null, false);
			} finally {
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(fOut);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			dlgLoading.dismiss();
		}
	}

	/**
	 * Takes the password and a mode string. It decrypts the body, runs the open check, decrypts
	 * attachments into the stream store and shows the result. It returns 0 on success and 1 on any
	 * failure; a failure restarts ReadISMailTask, which shows the confirm page again.
	 */
	class ReadISMContentsTask extends AsyncTask<String, Integer, Integer> {
		ProgressDialog dlgLoading;

		@Override
		protected void onPreExecute() {
			dlgLoading = ProgressDialog.show(MainActivity.this, null,
					"보안메일을 열람중입니다...");
		}

		@Override
		protected Integer doInBackground(String... password) {
			String mPassword = password[0];
			// "true" means the mail page loaded in time and the body is injected into it; "false"
			// means the load timed out and the decrypted HTML replaces the page.
			final boolean isLoadUrlProblem = password[1].equals("true");

			int ret_val = 1; // 0 : success, 1: fail
			try {
				// A wrong password raises INISAFEMailFormatException here, which is reported as
				// the 102 password alert.
				InputStream in = mMailReader.getIniSMContents().verify(
						mPassword);
				if (!getOpenCheckerContentRes()) {
					return ret_val;
				} else {
					// mainActiviy decrypt content
					IniLog.d("Mail character_encoding", mMailReader.getCharset());
					// mDecryptContent must be set before the UI Runnable below, because in inject
					// mode the page's prompt call reads it back through onJsPrompt.
					mDecryptContent = IOUtils.toString(in, mMailReader.getCharset());
					IniLog.d("Mail decryptContent length",
							String.valueOf(mDecryptContent.length()));

					// attachedFile 복호화 (키값 "STREAM_KEY_DECRYPTED" + index)
					if (mMailReader.getAttachedFiles() != null) {
						// The menu list is changed here on the background thread; the matching
						// notifyDataSetChanged runs in the UI Runnable below.
						mMenuArr.add(getResources().getString(
								R.string.menu_save_attached_file));
						InputStream fin = null;
						try {
							// Each decrypted attachment is stored under "STREAM_KEY_DECRYPTED"
							// plus its index, the key used later by fileAlert and
							// SaveAttachedFileTask. An exception stops the loop, so later
							// attachments are not stored.
							for (int i = 0; i < mMailReader.getAttachedFiles().length; i++) {
								fin = mMailReader.getAttachedFiles()[i]
										.getInputStream(mPassword);
								mMailSSP.storeStream(
										"STREAM_KEY_DECRYPTED" + i,
										fin);
								fin.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// change menu data
							mMenuListAdapter.notifyDataSetChanged();
							TextView titleName = (TextView) findViewById(R.id.title_mail_name);
							if (mMailViewStatus == EXTERNAL_MAIL) {
								titleName.setText(getResources().getString(
										R.string.title_external_mail));
							} else {
								titleName
										.setText(mSelectedMail.getName());
							}

							if (isLoadUrlProblem) {
								// prompt 로 복호화 내용을 받아 본문에 넣는다
								IniLog.d("java script prompt start....");
								// The prompt is answered by WebChrome.onJsPrompt with
								// mDecryptContent, which becomes the inner HTML of the element
								// with id LordaraSMMsgToReplace.
								mWebView.evaluateJavascript(
										"javascript:document.getElementById('LordaraSMMsgToReplace').innerHTML=prompt('ddd');",
										null);
							} else {
								mWebView.loadDataWithBaseURL(null,
										mDecryptContent, "text/html", "UTF-8",
										null);
							}
						}
					});
				}
			} catch (INISAFEMailFormatException e) {
				simpleAlertOnUIThread("알림", "패스워드가 맞지 않습니다.(102)", null);
				return ret_val;
			} catch (Exception e) {
				e.printStackTrace();
				return ret_val;
			} finally {
				IOUtils.closeQuietly((OutputStream) null);
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			dlgLoading.dismiss();
			if (result != 0)
				new ReadISMailTask().execute(mTargetUri);
		}
	}

	/**
	 * Opens the mail at the given URI, parses it with the stream store and stores its confirm UI.
	 * It returns a file URI to that page for the WebView; the page's submit link is then caught by
	 * WebClient.shouldOverrideUrlLoading.
	 */
	class ReadISMailTask extends AsyncTask<Uri, Integer, String> {
		ProgressDialog dlgLoading;

		@Override
		protected void onPreExecute() {
			dlgLoading = ProgressDialog.show(MainActivity.this, null,
					"보안메일을 검사하고 있습니다...");

			// Clears the previous mail's attachment menu item and cached dialog, because the
			// attachments of the new mail are known only after decryption.
			if (mMenuArr.remove(getResources().getString(
					R.string.menu_save_attached_file)))
				mMenuListAdapter.notifyDataSetChanged();
			removeDialog(ATTACHED_FILE_DIALOG);
			// 메뉴 버튼 표시
			if (mMenuBtn.getVisibility() != View.VISIBLE) {
				mMenuBtn.setVisibility(View.VISIBLE);
			}
			((TextView) findViewById(R.id.title_mail_name))
					.setText(getResources().getString(
							R.string.title_input_password));
		}

		@Override
		protected String doInBackground(Uri... arg0) {
			Uri fileUri = arg0[0];
			IniLog.d("Recv IntentData", fileUri.toString());
			InputStream is = null;
			try {
				is = getContentResolver().openInputStream(fileUri);
			} catch (Exception e) {
				e.printStackTrace();
				simpleAlertOnUIThread("ERROR",
						"ERROR MSG : 파일 경로가 올바르지 않거나, 존재하지 않는 파일입니다.", null);
				return null;
			}
			try {
				INISAFEMailReader mailReader = new INISAFEMailReader(
						new BufferedInputStream(is), mMailSSP);
				IniLog.d("---------------------- Parsed INISAFEMail Data ----------------------\n"
						+ mailReader);
				// Set before the confirm page is shown, so the later decrypt and open-check steps
				// read this mail's reader.
				mMailReader = mailReader;
				InputStream inPutstreamUI = new ByteArrayInputStream(
						mailReader.getConfirmUIData());
				// The confirm UI bytes are written to the store, and the returned path is what the
				// WebView loads.
				String urlPath = mMailSSP.storeStreamToReturnPath(
						"STREAM_KEY_CONFIRMUI", inPutstreamUI);
				File file = new File(urlPath);
				return Uri.fromFile(file).toString();
			} catch (INISAFEMailFormatException e) {
				e.printStackTrace();
				simpleAlertOnUIThread("ERROR",
						"ERROR MSG : INISAFE Mail 에서 지원하지 않는 포맷입니다", null);
			} catch (CertificateExpiredException e) {
				e.printStackTrace();
				simpleAlertOnUIThread("ERROR",
						"ERROR MSG : 메일 확인이 불가능 합니다.(CertificateExpiredException)",
						null);
			} catch (CertificateNotYetValidException e) {
				e.printStackTrace();
				simpleAlertOnUIThread("ERROR",
						"ERROR MSG : 메일 확인이 불가능 합니다.(CertificateNotYetValidException)",
						null);
			} catch (Exception e) {
				e.printStackTrace();
				simpleAlertOnUIThread("ERROR",
						"ERROR MSG : 메일을 여는 중 오류가 발생하였습니다.", null);
			}

			// Every parse failure posts an alert and returns null; onPostExecute still passes that
			// value to loadUrl.
			return null;
		}

		@Override
		protected void onPostExecute(String path) {
			mWebView.loadUrl(path);
			dlgLoading.dismiss();
			mSlidingMenu.showAbove();
		}
	}

	class WebChrome extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The progress window feature takes values from 0 to 10000, so the WebView's 0 to 100
			// percent is scaled by 100.
			MainActivity.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
					newProgress * 100);

			if (newProgress == 100) {
				CookieSyncManager.getInstance().sync();
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		/**
		 * Every prompt from the page is answered with the decrypted mail HTML, whatever its
		 * message. This is the channel by which the body reaches the page in inject mode.
		 */
		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			result.confirm(mDecryptContent);
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
		}
	}

	/**
	 * Handles the confirm page's submit link and decides how the body is delivered. Either the
	 * reloaded mail page finishes, which injects the body, or a 5-second timer fires first, which
	 * loads the body as page data. didFinished ensures only the first of these starts
	 * ReadISMContentsTask.
	 */
	class WebClient extends WebViewClient {
		private static final String MODE_REPLACE_DEC_DATA = "true";
		private static final String MODE_LOAD_DEC_DATA = "false";
		ProgressDialog dlgLoading;
		String password = null;
		boolean didFinished = false;

		/**
		 * The flag is read and written both on the UI thread and in TimeCheckerThread, so its
		 * accessors are synchronized.
		 */
		synchronized void setFinished(boolean didFinished) {
			this.didFinished = didFinished;
		}

		synchronized boolean getFinished() {
			return didFinished;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// 대상 메일 페이지 로드가 끝난 경우
			if (mTargetUri != null && url.equals(mTargetUri.toString())) {
				if (!getFinished()) {
					// only load once
					setFinished(true);
					dlgLoading.dismiss();
					new ReadISMContentsTask().execute(password,
							MODE_REPLACE_DEC_DATA);
				}
			}

			// Runs on every finished page and hides the element with id total_noti if the page has
			// one.
			String callback = "javascript:document.getElementById('total_noti').style.display='none'";
			mWebView.evaluateJavascript(callback, null);
			IniLog.d("Load Finish", url);
			view.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The confirm page submits to this scheme. The query is decoded as euc-kr and the last
			// "confirmCode" value becomes the password; without one, an alert (101) is shown and
			// nothing is loaded.
			if (url.startsWith("to-inisafemail")) {
				password = null;
				URI mReqUri;
				try {
					mReqUri = new URI(url);
				} catch (Exception e) {
					return true;
				}
				List<NameValuePair> nvps = URLEncodedUtils.parse(mReqUri,
						"euc-kr");
				if (nvps != null && nvps.size() > 0) {
					for (int i = 0; i < nvps.size(); i++) {
						NameValuePair nvp = nvps.get(i);
						if ("confirmCode".equals(nvp.getName())) {
							password = nvp.getValue();
						}
					}
				}

				if (password == null) {
					IniLog.e("Password is NULL");
					simpleAlertOnUIThread("알림", "패스워드를 입력하여 주십시오.(101)", null);
					return true;
				}

				setFinished(false);
				IniLog.d("loadUrl() TargetUri : " + mTargetUri.toString());
				// Reloads the mail itself with the finish flag cleared; onPageFinished or
				// TimeCheckerThread, whichever comes first, then starts decryption with the stored
				// password.
				mWebView.loadUrl(mTargetUri.toString());
				dlgLoading = ProgressDialog.show(MainActivity.this, null,
						"보안메일을 로드하고 있습니다...");
				new TimeCheckerThread().start();
				return true;
			}
			// Any other link is handed to an app through ACTION_VIEW. If starting it throws, the
			// WebView's default handling is used instead.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				return true;
			} catch (Exception e) {
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 * Fallback for a mail page load that never finishes: after 5000 ms, if onPageFinished has
		 * not claimed the flag, it starts ReadISMContentsTask in load-data mode on the UI thread.
		 */
		class TimeCheckerThread extends Thread {
			@Override
			public void run() {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// loadUrl 오류 검출용 TimeCheckerThread
				if (!getFinished()) {
					setFinished(true);
					dlgLoading.dismiss();
					IniLog.w("LoadURL don't have finished. So It is changed as LoadData mode.");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new ReadISMContentsTask().execute(password,
									MODE_LOAD_DEC_DATA);
						}
					});
				}
			}
		}
	}

	/**
	 * Opens a mail tapped in the side list: it marks the mail selected, records it for the title
	 * and starts ReadISMailTask on its file URI.
	 */
	class OnMailClickListener implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			mMailViewStatus = INTERNAL_MAIL;
			// A mail in a mailbox is already stored, so the "save mail" item offered for external
			// mail is removed.
			if (mMenuArr.remove(getResources().getString(
					R.string.menu_save_mail))) {
				mMenuListAdapter.notifyDataSetChanged();
			}

			mMailListAdapter.setSelectedIndex(groupPosition, childPosition);
			mMailListAdapter.notifyDataSetChanged();

			mSelectedMail = (Mail) mMailListAdapter.getChild(groupPosition,
					childPosition);
			String mailPath = mSelectedMail.getPath();
			Uri mailUri = Uri.fromFile(new File(mailPath));
			mTargetUri = mailUri;
			new ReadISMailTask().execute(mailUri);

			return false;
		}
	}

	/**
	 * Mail last tapped in the list; ReadISMContentsTask uses its name as the title for internal
	 * mail.
	 */
	private Mail mSelectedMail;

	/**
	 * Shows mailboxes as groups and their mails as children. It holds the activity's own parallel
	 * lists, so changes to them appear after notifyDataSetChanged. It also keeps a running count
	 * of checked mails that controls which sidebar buttons are shown.
	 */
	public class MailExpandableListAdapter extends BaseExpandableListAdapter {
		private Context context;
		private ArrayList<File> groups;
		private ArrayList<ArrayList<Mail>> children;
		/**
		 * Running count changed by the checkbox listeners and by addChecked; refreshSideTitle
		 * shows it and swaps the buttons around zero.
		 */
		private int nChecked;
		private int selectedGroupPosition; // 선택된 메일함 인덱스
		private int selectedChildPosition; // 선택된 메일함 내 메일 인덱스

		/**
		 * Set while the move and delete buttons are shown, so their swap animation plays only when
		 * the count first goes above zero.
		 */
		private boolean hasChanged;

		public MailExpandableListAdapter(Context context, ArrayList<File> groups, ArrayList<ArrayList<Mail>> children) {
			super();
			this.context = context;
			this.groups = groups;
			this.children = children;
			nChecked = 0;
			selectedGroupPosition = -1;
			selectedChildPosition = -1;
			hasChanged = false;
		}

		/**
		 * Ids are positions; with hasStableIds true, the list treats a position as the same row
		 * across refreshes.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return children.get(groupPosition).get(childPosition);
		}

		/**
		 * Binds one mail row: check box, name without ".html", date, separator and selection
		 * highlight. Reused views get a new listener bound to this row's mail before the box state
		 * is set.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			final Mail mail = (Mail) getChild(groupPosition, childPosition);

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.listview_mail, null);
			}
			if (mail != null) {
				CheckBox cBox = (CheckBox) convertView.findViewById(R.id.chkbox_selected_mail);
				cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton v, boolean isChecked) {
						if (isChecked) {
							mail.setChecked(true);
							addChecked(1);
						} else {
							mail.setChecked(false);
							// Unchecking decrements only while the count is above zero, so the
							// count does not go below zero here.
							if (MailExpandableListAdapter.this.nChecked != 0)
								addChecked(-1);
						}

					}
				});
				cBox.setChecked(mail.isChecked());

				// Splitting '.html'
				String name = mail.getName();
				// Removes every ".html" in the name, not only a trailing one.
				name = name.replace(".html", "");
				((TextView) convertView.findViewById(R.id.txt_mail_name)).setText(name);

				String date = mail.getDateString();
				((TextView) convertView.findViewById(R.id.last_modified_date)).setText(date);

				TextView line = (TextView) convertView.findViewById(R.id.child_separator);
				// The last mail of a mailbox hides its separator line.
				if (isLastChild) {
					line.setVisibility(View.INVISIBLE);
				} else {
					line.setVisibility(View.VISIBLE);
				}

				// 선택된 메일 표시
				if (groupPosition == selectedGroupPosition && childPosition == selectedChildPosition) {
					convertView.setBackgroundColor(convertView.getResources().getColor(R.color.selected_mail_item));
				} else {
					convertView.setBackgroundColor(convertView.getResources().getColor(R.color.sidebar_mail_bg));
				}

			}

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return children.get(groupPosition).size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		/**
		 * Shows the mailbox name, its mail count and an expand or collapse icon read from the
		 * parent list's expanded state.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			String name = ((File) getGroup(groupPosition)).getName();
			int n_mail = getChildrenCount(groupPosition);

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.listview_mailbox, null);
			}

			TextView txt_mailbox = (TextView) convertView.findViewById(R.id.txt_mailbox_name);
			TextView txt_n_mail = (TextView) convertView.findViewById(R.id.num_of_mail);

			txt_mailbox.setText(name);
			txt_n_mail.setText(n_mail + " " + convertView.getResources().getString(R.string.mail));

			ExpandableListView mExpendableListView = (ExpandableListView) parent;
			ImageView imgStatus = (ImageView) convertView.findViewById(R.id.img_expand_noti);
			if (mExpendableListView.isGroupExpanded(groupPosition))
				imgStatus.setImageResource(R.drawable.ic_list_expand);
			else
				imgStatus.setImageResource(R.drawable.ic_list_close);

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		public void addChecked(int num) {
			nChecked += num;
			refreshSideTitle();
		}

		/**
		 * At zero or below it resets to the mailbox add and delete buttons and clears the counter
		 * text. Above zero it shows the move and delete buttons, animating them only on the first
		 * change, and updates "<n>개 선택" each time.
		 */
		public void refreshSideTitle() {
			IniLog.d("선택", nChecked + "개");

			Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_in_anim);

			if (nChecked <= 0) {
				// 표시 초기화
				hasChanged = false;
				mNumOfSelectTxt.setText("");
				mMoveMailBtn.setVisibility(View.GONE);
				mDelMailBtn.setVisibility(View.GONE);
				mAddMailboxBtn.setVisibility(View.VISIBLE);
				mDelMailboxBtn.setVisibility(View.VISIBLE);

				// Button Animation
				mAddMailboxBtn.startAnimation(anim);
				mDelMailboxBtn.startAnimation(anim);
			} else {
				if (!hasChanged) {
					hasChanged = true;
					// 버튼 교체
					mAddMailboxBtn.setVisibility(View.GONE);
					mDelMailboxBtn.setVisibility(View.GONE);
					mMoveMailBtn.setVisibility(View.VISIBLE);
					mDelMailBtn.setVisibility(View.VISIBLE);

					// Button Animation
					mMoveMailBtn.startAnimation(anim);
					mDelMailBtn.startAnimation(anim);
				}

				mNumOfSelectTxt.setText(nChecked + "개 선택");
				mNumOfSelectTxt.startAnimation(anim);
			}

		}

		/**
		 * Counts check flags across all mailboxes instead of trusting nChecked, so the move and
		 * delete dialogs show the true number.
		 */
		public int getNumOfChecked() {
			int ret = 0;
			for (int i = 0; i < getGroupCount(); i++) {
				for (int j = 0; j < getChildrenCount(i); j++) {
					if (children.get(i).get(j).isChecked())
						ret++;
				}
			}
			return ret;
		}

		/**
		 * Stores the tapped row so getChildView can highlight it; both values are -1 until a mail
		 * is tapped.
		 */
		public void setSelectedIndex(int groupPosition, int childPosition) {
			selectedGroupPosition = groupPosition;
			selectedChildPosition = childPosition;
		}
	}

}
