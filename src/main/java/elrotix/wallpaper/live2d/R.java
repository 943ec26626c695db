package elrotix.wallpaper.live2d;

public final class R {
    public static final class anim {
        public static final int shake=0x7f040000;
    }
    public static final class attr {
        public static final int behindOffset=0x7f010003;
        public static final int behindScrollScale=0x7f010005;
        public static final int behindWidth=0x7f010004;
        public static final int fadeDegree=0x7f01000b;
        public static final int fadeEnabled=0x7f01000a;
        public static final int logo=0x7f01000e;
        public static final int mode=0x7f010000;
        public static final int selectorDrawable=0x7f01000d;
        public static final int selectorEnabled=0x7f01000c;
        public static final int shadowDrawable=0x7f010008;
        public static final int shadowWidth=0x7f010009;
        public static final int touchModeAbove=0x7f010006;
        public static final int touchModeBehind=0x7f010007;
        public static final int viewAbove=0x7f010001;
        public static final int viewBehind=0x7f010002;
    }
    public static final class drawable {
        public static final int android=0x7f020000;
        public static final int backword=0x7f020001;
        public static final int bulb=0x7f020002;
        public static final int cloud1=0x7f020003;
        public static final int cloud2=0x7f020004;
        public static final int creditcard=0x7f020005;
        public static final int darkgray=0x7f02002e;
        public static final int darkwhite=0x7f020031;
        public static final int delicious=0x7f020006;
        public static final int designbumb=0x7f020007;
        public static final int download=0x7f020008;
        public static final int folder=0x7f020009;
        public static final int foursquare=0x7f02000a;
        public static final int home=0x7f02000b;
        public static final int html5=0x7f02000c;
        public static final int ic_baidu=0x7f02000d;
        public static final int ic_bilibili=0x7f02000e;
        public static final int ic_google=0x7f02000f;
        public static final int ic_qq=0x7f020010;
        public static final int ic_weibo=0x7f020011;
        public static final int ic_weixin=0x7f020012;
        public static final int ic_youku=0x7f020013;
        public static final int icon=0x7f020014;
        public static final int image=0x7f020015;
        public static final int iphone=0x7f020016;
        public static final int link=0x7f020017;
        public static final int listview=0x7f020018;
        public static final int livejournal=0x7f020019;
        public static final int lock=0x7f02001a;
        public static final int logo=0x7f02001b;
        public static final int mailback=0x7f02001c;
        public static final int mailfront=0x7f02001d;
        public static final int myspace=0x7f02001e;
        public static final int new_version=0x7f02001f;
        public static final int notepad=0x7f020020;
        public static final int progress=0x7f020021;
        public static final int qrcode=0x7f020022;
        public static final int red=0x7f02002f;
        public static final int reddit=0x7f020023;
        public static final int screen=0x7f020024;
        public static final int search=0x7f020025;
        public static final int shadow=0x7f020026;
        public static final int shadow_r=0x7f020027;
        public static final int shadow_vertical=0x7f020028;
        public static final int technorati=0x7f020029;
        public static final int textfield_multiline_focused_holo_dark=0x7f02002a;
        public static final int trash=0x7f02002b;
        public static final int twitter=0x7f02002c;
        public static final int upload=0x7f02002d;
        public static final int white=0x7f020030;
    }
    public static final class id {
        public static final int ImageView01=0x7f060012;
        public static final int ImageView02=0x7f06000e;
        public static final int ImageView03=0x7f060010;
        public static final int ImageView1=0x7f060022;
        public static final int LinearLayout1=0x7f06000d;
        public static final int RelativeLayout1=0x7f060021;
        public static final int TextView01=0x7f06006a;
        public static final int TextView02=0x7f060068;
        public static final int baidu_login=0x7f060032;
        public static final int bilibili_login=0x7f060031;
        public static final int btn_back=0x7f060026;
        public static final int btn_back_=0x7f060027;
        public static final int btn_change_background=0x7f060058;
        public static final int btn_changebackground=0x7f060059;
        public static final int btn_check_version=0x7f06006c;
        public static final int btn_comment_sent=0x7f060024;
        public static final int btn_help=0x7f060067;
        public static final int btn_login=0x7f060064;
        public static final int btn_model_background=0x7f060017;
        public static final int btn_model_comments=0x7f060054;
        public static final int btn_model_expression=0x7f060055;
        public static final int btn_model_motion=0x7f060056;
        public static final int btn_model_set_wallpaper=0x7f060053;
        public static final int btn_my_uploads=0x7f06000c;
        public static final int btn_read_assets=0x7f060007;
        public static final int btn_read_http=0x7f06000a;
        public static final int btn_remove=0x7f06004f;
        public static final int btn_search_folder=0x7f06000b;
        public static final int btn_selected_model_json=0x7f06001b;
        public static final int btn_selected_project_image=0x7f060014;
        public static final int btn_selected_zip_file=0x7f060019;
        public static final int btn_test_project=0x7f06001d;
        public static final int btn_to_trello=0x7f06006e;
        public static final int btn_upload=0x7f06002a;
        public static final int button_bar=0x7f06004c;
        public static final int card_project_info=0x7f06005d;
        public static final int cb_upload_image=0x7f060060;
        public static final int cb_upload_model=0x7f06005f;
        public static final int cb_upload_zip=0x7f060061;
        public static final int check_app_version=0x7f06006b;
        public static final int comment_edit_text=0x7f060025;
        public static final int comment_list=0x7f060028;
        public static final int comment_text=0x7f060020;
        public static final int comment_time=0x7f06001e;
        public static final int current_app_version=0x7f06006d;
        public static final int file_icon=0x7f06002c;
        public static final int file_name=0x7f06002d;
        public static final int fullscreen=0x7f060003;
        public static final int google_login=0x7f060033;
        public static final int imageView1=0x7f060008;
        public static final int imageView2=0x7f060006;
        public static final int imageView3=0x7f060015;
        public static final int imageView4=0x7f06005c;
        public static final int include1=0x7f06001f;
        public static final int left=0x7f060000;
        public static final int linearLayout1=0x7f06003e;
        public static final int list_model_list=0x7f06004d;
        public static final int list_model_logo=0x7f06003d;
        public static final int list_project_info=0x7f06004a;
        public static final int list_project_name=0x7f06003f;
        public static final int list_project_upload_time=0x7f060043;
        public static final int list_project_uploader=0x7f060040;
        public static final int list_project_version=0x7f060046;
        public static final int live2DLayout=0x7f06002e;
        public static final int live2d_view=0x7f060050;
        public static final int load_more=0x7f06002f;
        public static final int log=0x7f060039;
        public static final int login_platforms=0x7f060070;
        public static final int logo=0x7f060038;
        public static final int margin=0x7f060002;
        public static final int menu=0x7f06003a;
        public static final int menu_bar=0x7f06004b;
        public static final int menu_settings=0x7f060073;
        public static final int model_name=0x7f060052;
        public static final int model_path=0x7f06001c;
        public static final int pb_upload_all=0x7f060062;
        public static final int progress=0x7f06003c;
        public static final int project_id=0x7f06000f;
        public static final int project_image=0x7f060016;
        public static final int project_info=0x7f060018;
        public static final int project_name=0x7f060011;
        public static final int project_version=0x7f060013;
        public static final int project_zip_path=0x7f06001a;
        public static final int qq_login=0x7f060034;
        public static final int qrcode=0x7f06006f;
        public static final int relativeLayout1=0x7f060023;
        public static final int relativeLayout2=0x7f060051;
        public static final int right=0x7f060001;
        public static final int scrollView1=0x7f06005b;
        public static final int search_layout=0x7f06004e;
        public static final int selected_view=0x7f060004;
        public static final int shadow=0x7f06005a;
        public static final int sina_login=0x7f060036;
        public static final int sliding_menu=0x7f060005;
        public static final int slidingmenumain=0x7f06005e;
        public static final int tableLayout1=0x7f060030;
        public static final int tableRow1=0x7f060029;
        public static final int tableRow2=0x7f060041;
        public static final int tableRow3=0x7f060044;
        public static final int tableRow4=0x7f060047;
        public static final int tableRow5=0x7f060048;
        public static final int textView1=0x7f060009;
        public static final int textView2=0x7f060042;
        public static final int textView3=0x7f060045;
        public static final int textView4=0x7f060049;
        public static final int textView5=0x7f060057;
        public static final int title=0x7f06003b;
        public static final int title_layout=0x7f06002b;
        public static final int tv_prgress=0x7f060063;
        public static final int upload_model=0x7f060069;
        public static final int user_page_logo=0x7f060065;
        public static final int user_page_name=0x7f060066;
        public static final int user_shortcut_icon=0x7f060071;
        public static final int user_shortcut_name=0x7f060072;
        public static final int weixin_login=0x7f060035;
        public static final int youku_login=0x7f060037;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int button_bar=0x7f030001;
        public static final int card_project_info=0x7f030002;
        public static final int card_zip_info=0x7f030003;
        public static final int comment_list_element_left=0x7f030004;
        public static final int comment_list_element_right=0x7f030005;
        public static final int comments_layout=0x7f030006;
        public static final int data_not_found=0x7f030007;
        public static final int filebrowser_file=0x7f030008;
        public static final int filebrowser_titlebar=0x7f030009;
        public static final int live2d_main=0x7f03000a;
        public static final int load_more_layout=0x7f03000b;
        public static final int login_layout=0x7f03000c;
        public static final int logo_layout=0x7f03000d;
        public static final int menu_bar=0x7f03000e;
        public static final int project_element=0x7f03000f;
        public static final int project_element_sdcard=0x7f030010;
        public static final int project_list_layout=0x7f030011;
        public static final int project_list_search_bar=0x7f030012;
        public static final int project_shower_layout=0x7f030013;
        public static final int project_upload_info_layout=0x7f030014;
        public static final int project_upload_shower_layout=0x7f030015;
        public static final int slidingmenumain=0x7f030016;
        public static final int upload_progress_layout=0x7f030017;
        public static final int user_layout=0x7f030018;
        public static final int user_shortcut_layout=0x7f030019;
        public static final int web_titlebar_layout=0x7f03001a;
    }
    public static final class menu {
        public static final int activity_main=0x7f090000;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int description=0x7f070001;
        public static final int user_name=0x7f070002;
        public static final int wallpaper_name=0x7f070003;
        public static final int upload_user_name=0x7f070004;
        public static final int model_name=0x7f070005;
        public static final int model_version=0x7f070006;
        public static final int upload_time=0x7f070007;
        public static final int download_count=0x7f070008;
        public static final int model_info_model_name=0x7f070009;
        public static final int comment_text=0x7f07000a;
        public static final int load_more=0x7f07000b;
        public static final int model_information=0x7f07000c;
        public static final int trello_path=0x7f07000d;
        public static final int http_address=0x7f07000e;
        public static final int search_model_hint=0x7f07000f;
        public static final int no_data_here=0x7f070010;
        public static final int cancel=0x7f070011;
    }
    public static final class style {
        public static final int AppTheme=0x7f080000;
    }
    public static final class styleable {
        public static final int[] KimageView = {
            0x7f01000e
        };
        public static final int KimageView_logo = 0;
        public static final int[] SlidingMenu = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d
        };
        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_fadeDegree = 11;
        public static final int SlidingMenu_fadeEnabled = 10;
        public static final int SlidingMenu_mode = 0;
        public static final int SlidingMenu_selectorDrawable = 13;
        public static final int SlidingMenu_selectorEnabled = 12;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_touchModeBehind = 7;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;
    };
    public static final class xml {
        public static final int wallpaper=0x7f050000;
    }
}
