package ch.cynotro.deliveryreports;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int actionbar=0x7f050010;
        public static final int black=0x7f050009;
        public static final int blue=0x7f050006;
        public static final int colorAccent=0x7f050013;
        public static final int colorPrimary=0x7f050011;
        public static final int colorPrimaryDark=0x7f050012;
        public static final int green=0x7f050003;
        public static final int green_dark=0x7f050005;
        public static final int green_ok=0x7f050004;
        public static final int grey=0x7f05000b;
        public static final int grey_dark=0x7f05000e;
        public static final int grey_light=0x7f05000c;
        public static final int grey_vlight=0x7f05000d;
        public static final int light_blue=0x7f05000f;
        public static final int orange=0x7f050002;
        public static final int orange_dark=0x7f050001;
        public static final int red=0x7f050000;
        public static final int translucent=0x7f05000a;
        public static final int turquoise=0x7f050007;
        public static final int white=0x7f050008;
    }
    public static final class dimen {
        public static final int arrow_height=0x7f06000d;
        public static final int arrow_width=0x7f06000c;
        public static final int banner_height=0x7f06000e;
        public static final int banner_height_landscape=0x7f060010;
        public static final int banner_height_portrait=0x7f06000f;
        public static final int divider_height=0x7f06000a;
        public static final int margin_large=0x7f060003;
        public static final int margin_medium=0x7f060002;
        public static final int margin_small=0x7f060001;
        public static final int margin_vlarge=0x7f060004;
        public static final int margin_vsmall=0x7f060000;
        public static final int margin_xlarge=0x7f060005;
        public static final int separator_text=0x7f06000b;
        public static final int text_large=0x7f060008;
        public static final int text_medium=0x7f060007;
        public static final int text_small=0x7f060006;
        public static final int text_vlarge=0x7f060009;
    }
    public static final class drawable {
        public static final int arrow_green_left=0x7f020000;
        public static final int arrow_green_right=0x7f020001;
        public static final int arrow_light_green_left=0x7f020002;
        public static final int arrow_light_green_right=0x7f020003;
        public static final int arrow_light_red_left=0x7f020004;
        public static final int arrow_light_red_right=0x7f020005;
        public static final int arrow_orange_left=0x7f020006;
        public static final int arrow_orange_right=0x7f020007;
        public static final int arrow_red_left=0x7f020008;
        public static final int arrow_red_right=0x7f020009;
        public static final int arrow_yellow_left=0x7f02000a;
        public static final int arrow_yellow_right=0x7f02000b;
        public static final int button_custom=0x7f02000c;
        public static final int icon=0x7f02000d;
        public static final int selector=0x7f02000e;
    }
    public static final class id {
        public static final int about_menu=0x7f0b0017;
        public static final int ack=0x7f0b000f;
        public static final int arrow=0x7f0b000b;
        public static final int backup_menu=0x7f0b0012;
        public static final int banner=0x7f0b0008;
        public static final int button=0x7f0b0006;
        public static final int button_sources=0x7f0b0007;
        public static final int content=0x7f0b000d;
        public static final int empty=0x7f0b0001;
        public static final int list=0x7f0b0000;
        public static final int loading=0x7f0b0004;
        public static final int message=0x7f0b0009;
        public static final int name=0x7f0b000a;
        public static final int no_permission=0x7f0b0005;
        public static final int number=0x7f0b000c;
        public static final int preferences_menu=0x7f0b0013;
        public static final int privacy_menu=0x7f0b0016;
        public static final int rate_menu=0x7f0b0015;
        public static final int send=0x7f0b000e;
        public static final int separator=0x7f0b0011;
        public static final int separator_layout=0x7f0b0010;
        public static final int share_menu=0x7f0b0014;
        public static final int text=0x7f0b0003;
        public static final int title=0x7f0b0002;
        public static final int update=0x7f0b0019;
        public static final int website_menu=0x7f0b0018;
    }
    public static final class integer {
        public static final int default_load_count=0x7f070000;
        public static final int default_show_all_value=0x7f070001;
        public static final int smaller_fonts_value=0x7f070002;
    }
    public static final class layout {
        public static final int ack_list=0x7f030000;
        public static final int loading_item=0x7f030001;
        public static final int no_permission=0x7f030002;
        public static final int sending_item=0x7f030003;
        public static final int separator_item=0x7f030004;
    }
    public static final class menu {
        public static final int menu=0x7f0a0000;
        public static final int menu_google=0x7f0a0001;
        public static final int menu_wo_rate=0x7f0a0002;
    }
    public static final class string {
        public static final int about_menu=0x7f080014;
        public static final int about_text=0x7f08001d;
        public static final int ack_not_available=0x7f080024;
        public static final int apk_downloaded=0x7f080034;
        public static final int app_name=0x7f080001;
        public static final int backup_by_email=0x7f080026;
        public static final int backup_menu=0x7f08001f;
        public static final int backup_title=0x7f080025;
        public static final int backup_to_file=0x7f080027;
        public static final int confirmed=0x7f080009;
        public static final int csv_date_format=0x7f080005;
        public static final int download_update=0x7f080036;
        public static final int email_message=0x7f080023;
        public static final int email_subject=0x7f080022;
        public static final int empty=0x7f080015;
        public static final int error=0x7f08000a;
        public static final int error_exporting_to_s=0x7f080029;
        public static final int error_opening_messaging=0x7f08002d;
        public static final int filemanager=0x7f080039;
        public static final int filename_date_format=0x7f080004;
        public static final int fileprovider_authority=0x7f080002;
        public static final int h_exported_to_s=0x7f080028;
        public static final int help_menu=0x7f080013;
        public static final int hour_format=0x7f080003;
        public static final int howto=0x7f080016;
        public static final int listing_preferences=0x7f080017;
        public static final int load_count_preference=0x7f08001a;
        public static final int load_count_preference_text=0x7f08001b;
        public static final int loading=0x7f080010;
        public static final int manage_source=0x7f080037;
        public static final int no_backup=0x7f080031;
        public static final int no_data=0x7f080011;
        public static final int no_permission=0x7f080033;
        public static final int not_received=0x7f08000b;
        public static final int not_requested=0x7f080007;
        public static final int open=0x7f080035;
        public static final int open_messaging_app=0x7f08002c;
        public static final int org_name=0x7f080000;
        public static final int out_of_load_count=0x7f08001c;
        public static final int permission_rationale=0x7f08001e;
        public static final int preferences_menu=0x7f080012;
        public static final int privacy_menu=0x7f080020;
        public static final int privacy_policy_205_text=0x7f080032;
        public static final int privacy_policy_text=0x7f080021;
        public static final int privacy_title=0x7f08002b;
        public static final int rate_menu=0x7f080030;
        public static final int requested=0x7f080008;
        public static final int sending=0x7f08000d;
        public static final int separator_date_format=0x7f080006;
        public static final int share_menu=0x7f08002e;
        public static final int show_all_preference_text=0x7f080019;
        public static final int show_all_preference_title=0x7f080018;
        public static final int today=0x7f08000e;
        public static final int unknown=0x7f08000c;
        public static final int update=0x7f080038;
        public static final int website_menu=0x7f08002f;
        public static final int writing_file=0x7f08002a;
        public static final int yesterday=0x7f08000f;
    }
    public static final class style {
        public static final int ActionBarTheme=0x7f090002;
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
    public static final class xml {
        public static final int filepaths=0x7f040000;
        public static final int network_security_config=0x7f040001;
        public static final int preferences=0x7f040002;
    }
}
