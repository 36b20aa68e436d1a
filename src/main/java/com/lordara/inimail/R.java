package com.lordara.inimail;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    private R() {}

    public static final class anim {
        private anim() {}
        public static final int slide_in_anim=0x7f010000;
    }
    public static final class attr {
        private attr() {}
        public static final int aboveTouchMode=0x7f020000;
        public static final int behindFadeDegree=0x7f020001;
        public static final int behindFadeEnabled=0x7f020002;
        public static final int behindOffset=0x7f020003;
        public static final int behindScrollScale=0x7f020004;
        public static final int behindTouchMode=0x7f020005;
        public static final int shadowDrawable=0x7f020006;
        public static final int shadowWidth=0x7f020007;
        public static final int viewAbove=0x7f020008;
        public static final int viewBehind=0x7f020009;
    }
    public static final class color {
        private color() {}
        public static final int black=0x7f030000;
        public static final int selected_mail_item=0x7f030001;
        public static final int sidebar_background=0x7f030002;
        public static final int sidebar_mail_bg=0x7f030003;
        public static final int sidebar_mail_line=0x7f030004;
        public static final int sidebar_mail_text=0x7f030005;
        public static final int sidebar_mailbox_bg=0x7f030006;
        public static final int sidebar_mailbox_text=0x7f030007;
        public static final int solid_blue=0x7f030008;
        public static final int solid_green=0x7f030009;
        public static final int solid_red=0x7f03000a;
        public static final int solid_yellow=0x7f03000b;
        public static final int transparent=0x7f03000c;
        public static final int white=0x7f03000d;
    }
    public static final class dimen {
        private dimen() {}
        public static final int mainview_padding=0x7f040000;
        public static final int shadow_width=0x7f040001;
    }
    public static final class drawable {
        private drawable() {}
        public static final int blue=0x7f050000;
        public static final int checkbox_selector=0x7f050001;
        public static final int green=0x7f050002;
        public static final int grey=0x7f050003;
        public static final int ic_action_add_mailbox=0x7f050004;
        public static final int ic_action_del_mail=0x7f050005;
        public static final int ic_action_del_mailbox=0x7f050006;
        public static final int ic_action_move_mail=0x7f050007;
        public static final int ic_action_overflow=0x7f050008;
        public static final int ic_action_search=0x7f050009;
        public static final int ic_action_side_navigation=0x7f05000a;
        public static final int ic_checkbox_bg=0x7f05000b;
        public static final int ic_checkbox_btn=0x7f05000c;
        public static final int ic_launcher=0x7f05000d;
        public static final int ic_list_close=0x7f05000e;
        public static final int ic_list_expand=0x7f05000f;
        public static final int ico_doc=0x7f050010;
        public static final int ico_excel=0x7f050011;
        public static final int ico_hwp=0x7f050012;
        public static final int ico_jpg=0x7f050013;
        public static final int ico_pdf=0x7f050014;
        public static final int ico_ppt=0x7f050015;
        public static final int ico_re=0x7f050016;
        public static final int ico_txt=0x7f050017;
        public static final int orange=0x7f050018;
        public static final int pink=0x7f050019;
        public static final int red=0x7f05001a;
        public static final int screen_background_black=0x7f05001b;
        public static final int screenshot2=0x7f05001c;
        public static final int sidebar_shadow=0x7f05001d;
        public static final int titlebar_background=0x7f05001e;
        public static final int translucent_background=0x7f05001f;
        public static final int transparent_background=0x7f050020;
        public static final int violet=0x7f050021;
        public static final int yellow=0x7f050022;
    }
    public static final class id {
        private id() {}
        public static final int ImageView01=0x7f060000;
        public static final int LinearLayout01=0x7f060001;
        public static final int MailList=0x7f060002;
        public static final int TextView01=0x7f060003;
        public static final int TextView02=0x7f060004;
        public static final int btn_add_mailbox=0x7f060005;
        public static final int btn_del_mail=0x7f060006;
        public static final int btn_del_mailbox=0x7f060007;
        public static final int btn_mail_menu=0x7f060008;
        public static final int btn_move_mail=0x7f060009;
        public static final int btn_toggle_sidebar=0x7f06000a;
        public static final int child_separator=0x7f06000b;
        public static final int chkbox_selected_mail=0x7f06000c;
        public static final int edtxt_mail_name=0x7f06000d;
        public static final int edtxt_mailbox_name=0x7f06000e;
        public static final int fileNameText=0x7f06000f;
        public static final int fileSizeText=0x7f060010;
        public static final int fullscreen=0x7f060011;
        public static final int img_expand_noti=0x7f060012;
        public static final int last_modified_date=0x7f060013;
        public static final int margin=0x7f060014;
        public static final int menu_settings=0x7f060015;
        public static final int num_of_mail=0x7f060016;
        public static final int slidingmenulayout=0x7f060017;
        public static final int title_mail_name=0x7f060018;
        public static final int txt_mail_name=0x7f060019;
        public static final int txt_mailbox_name=0x7f06001a;
        public static final int txt_menu_name=0x7f06001b;
        public static final int txt_num_of_selected_mail=0x7f06001c;
        public static final int webview_inimail=0x7f06001d;
    }
    public static final class layout {
        private layout() {}
        public static final int dlg_new_mailbox=0x7f070000;
        public static final int dlg_save_mail=0x7f070001;
        public static final int fly_in_app=0x7f070002;
        public static final int listview_attachedfile=0x7f070003;
        public static final int listview_mail=0x7f070004;
        public static final int listview_mailbox=0x7f070005;
        public static final int listview_menu=0x7f070006;
        public static final int main=0x7f070007;
        public static final int sidebar=0x7f070008;
    }
    public static final class menu {
        private menu() {}
        public static final int activity_main=0x7f080000;
    }
    public static final class string {
        private string() {}
        public static final int app_name=0x7f090000;
        public static final int btn_cancel=0x7f090001;
        public static final int btn_confirm=0x7f090002;
        public static final int btn_create=0x7f090003;
        public static final int btn_delete=0x7f090004;
        public static final int btn_move=0x7f090005;
        public static final int btn_open=0x7f090006;
        public static final int btn_save=0x7f090007;
        public static final int default_save_mail_name=0x7f090008;
        public static final int dlg_msg_delete_default_mailbox_fail=0x7f090009;
        public static final int dlg_msg_delete_mailbox_complete=0x7f09000a;
        public static final int dlg_msg_delete_mailbox_exist_fail=0x7f09000b;
        public static final int dlg_msg_delete_mailbox_fail=0x7f09000c;
        public static final int dlg_msg_want_to_delete=0x7f09000d;
        public static final int dlg_msg_want_to_move=0x7f09000e;
        public static final int dlg_title_create_complete=0x7f09000f;
        public static final int dlg_title_create_fail=0x7f090010;
        public static final int dlg_title_create_mailbox=0x7f090011;
        public static final int dlg_title_delete_complete=0x7f090012;
        public static final int dlg_title_delete_fail=0x7f090013;
        public static final int dlg_title_delete_mailbox=0x7f090014;
        public static final int dlg_title_move_complete=0x7f090015;
        public static final int dlg_title_move_fail=0x7f090016;
        public static final int dlg_title_move_mail=0x7f090017;
        public static final int dlg_title_notice=0x7f090018;
        public static final int dlg_title_save_complete=0x7f090019;
        public static final int dlg_title_save_fail=0x7f09001a;
        public static final int dlg_title_save_mail=0x7f09001b;
        public static final int mail=0x7f09001c;
        public static final int menu_help=0x7f09001d;
        public static final int menu_save_attached_file=0x7f09001e;
        public static final int menu_save_mail=0x7f09001f;
        public static final int menu_settings=0x7f090020;
        public static final int select_mailbox=0x7f090021;
        public static final int title_external_mail=0x7f090022;
        public static final int title_help_page=0x7f090023;
        public static final int title_input_password=0x7f090024;
    }
    public static final class style {
        private style() {}
        public static final int AppTheme=0x7f0a0000;
    }
    public static final class styleable {
        private styleable() {}
        public static final int[] SlidingMenu = {
            0x7f020000, 0x7f020001, 0x7f020002, 0x7f020003,
            0x7f020004, 0x7f020005, 0x7f020006, 0x7f020007,
            0x7f020008, 0x7f020009
        };

        public static final int SlidingMenu_aboveTouchMode = 0;
        public static final int SlidingMenu_behindFadeDegree = 1;
        public static final int SlidingMenu_behindFadeEnabled = 2;
        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindScrollScale = 4;
        public static final int SlidingMenu_behindTouchMode = 5;
        public static final int SlidingMenu_shadowDrawable = 6;
        public static final int SlidingMenu_shadowWidth = 7;
        public static final int SlidingMenu_viewAbove = 8;
        public static final int SlidingMenu_viewBehind = 9;
    }
}
