package com.lorvolia.sempervidlinksFree;

public final class R {
    public static final class array {
        public static final int videoQuality=0x7f060000;
        public static final int videoQualityValues=0x7f060001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int divider=0x7f020000;
        public static final int sempervidlinks=0x7f020001;
        public static final int sempervidlinks_about=0x7f020002;
    }
    public static final class id {
        public static final int RelativeLayout1=0x7f09000d;
        public static final int btLaunch=0x7f090008;
        public static final int btLaunchRtmp=0x7f090009;
        public static final int btShare=0x7f09000a;
        public static final int btShareRtmp=0x7f09000b;
        public static final int cbVidQuality=0x7f090007;
        public static final int edUrlIn=0x7f090011;
        public static final int extractors_text=0x7f090001;
        public static final int imThumbnail=0x7f090005;
        public static final int info_text=0x7f090000;
        public static final int layout_root=0x7f09000f;
        public static final int legal_text=0x7f090002;
        public static final int listView=0x7f09000e;
        public static final int mnuAbout=0x7f09002b;
        public static final int mnuClipboard=0x7f090028;
        public static final int mnuPreferences=0x7f090029;
        public static final int mnuShare=0x7f090017;
        public static final int mnuShareAction=0x7f090027;
        public static final int mnuShareExtraHigh=0x7f09001b;
        public static final int mnuShareHigh=0x7f09001a;
        public static final int mnuShareLow=0x7f090018;
        public static final int mnuShareRtmp=0x7f090021;
        public static final int mnuShareRtmpExtraHigh=0x7f090025;
        public static final int mnuShareRtmpHigh=0x7f090024;
        public static final int mnuShareRtmpLow=0x7f090022;
        public static final int mnuShareRtmpStd=0x7f090023;
        public static final int mnuShareStd=0x7f090019;
        public static final int mnuUrl=0x7f09002a;
        public static final int mnuView=0x7f090012;
        public static final int mnuViewAction=0x7f090026;
        public static final int mnuViewExtraHigh=0x7f090016;
        public static final int mnuViewHigh=0x7f090015;
        public static final int mnuViewLow=0x7f090013;
        public static final int mnuViewRtmp=0x7f09001c;
        public static final int mnuViewRtmpExtraHigh=0x7f090020;
        public static final int mnuViewRtmpHigh=0x7f09001f;
        public static final int mnuViewRtmpLow=0x7f09001d;
        public static final int mnuViewRtmpStd=0x7f09001e;
        public static final int mnuViewStd=0x7f090014;
        public static final int textView1=0x7f090010;
        public static final int textView4=0x7f090006;
        public static final int txMsg=0x7f09000c;
        public static final int txProvider=0x7f090004;
        public static final int txTitle=0x7f090003;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int list_row=0x7f030001;
        public static final int main=0x7f030002;
        public static final int main_list=0x7f030003;
        public static final int main_rtmp=0x7f030004;
        public static final int url_dialog=0x7f030005;
    }
    public static final class menu {
        public static final int ctxmenu_video=0x7f080000;
        public static final int menu_main=0x7f080001;
    }
    public static final class raw {
        public static final int extractors=0x7f050000;
        public static final int info=0x7f050001;
        public static final int legal=0x7f050002;
    }
    public static final class string {
        public static final int about=0x7f070002;
        public static final int app_name=0x7f070000;
        public static final int autolaunch_default_send_application=0x7f07001c;
        public static final int cancel=0x7f070018;
        public static final int closeAfterAction=0x7f07001e;
        public static final int def_vid_quality=0x7f070003;
        public static final int enable_default_send_application=0x7f07001a;
        public static final int get_clipboard=0x7f070004;
        public static final int input_url=0x7f07000a;
        public static final int launch=0x7f07000c;
        public static final int launchRtmp=0x7f07000d;
        public static final int link=0x7f07000b;
        public static final int na=0x7f070014;
        public static final int ok=0x7f070017;
        public static final int preferences=0x7f070005;
        public static final int provider=0x7f070009;
        public static final int qual_extrahigh=0x7f070013;
        public static final int qual_high=0x7f070012;
        public static final int qual_low=0x7f070010;
        public static final int qual_standard=0x7f070011;
        public static final int rtmpapp_name=0x7f070001;
        public static final int select_app=0x7f070019;
        public static final int share=0x7f07000e;
        public static final int shareRtmp=0x7f07000f;
        public static final int title=0x7f070008;
        public static final int unknown=0x7f070007;
        public static final int urls=0x7f070016;
        public static final int useRtmpGateway=0x7f07001d;
        public static final int use_default_send_application=0x7f07001b;
        public static final int vid_quality=0x7f070006;
        public static final int working=0x7f070015;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
