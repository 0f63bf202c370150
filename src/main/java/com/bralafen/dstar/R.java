package com.bralafen.dstar;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int blocker=0x7f020000;
        public static final int brick=0x7f020001;
        public static final int button_clicked=0x7f020002;
        public static final int button_selector=0x7f020003;
        public static final int button_unclicked=0x7f020004;
        public static final int character=0x7f020005;
        public static final int empty=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int level1=0x7f020008;
        public static final int level10=0x7f020009;
        public static final int level11=0x7f02000a;
        public static final int level12=0x7f02000b;
        public static final int level13=0x7f02000c;
        public static final int level14=0x7f02000d;
        public static final int level15=0x7f02000e;
        public static final int level16=0x7f02000f;
        public static final int level17=0x7f020010;
        public static final int level18=0x7f020011;
        public static final int level19=0x7f020012;
        public static final int level2=0x7f020013;
        public static final int level20=0x7f020014;
        public static final int level21=0x7f020015;
        public static final int level22=0x7f020016;
        public static final int level23=0x7f020017;
        public static final int level24=0x7f020018;
        public static final int level25=0x7f020019;
        public static final int level26=0x7f02001a;
        public static final int level27=0x7f02001b;
        public static final int level28=0x7f02001c;
        public static final int level29=0x7f02001d;
        public static final int level3=0x7f02001e;
        public static final int level30=0x7f02001f;
        public static final int level31=0x7f020020;
        public static final int level32=0x7f020021;
        public static final int level4=0x7f020022;
        public static final int level5=0x7f020023;
        public static final int level6=0x7f020024;
        public static final int level7=0x7f020025;
        public static final int level8=0x7f020026;
        public static final int level9=0x7f020027;
        public static final int lock=0x7f020028;
        public static final int refresh_clicked=0x7f020029;
        public static final int refresh_unclicked=0x7f02002a;
        public static final int reset_button_selector=0x7f02002b;
        public static final int splash=0x7f02002c;
        public static final int target=0x7f02002d;
    }
    public static final class id {
        public static final int adView=0x7f050002;
        public static final int bestScore=0x7f05000f;
        public static final int blocker_img=0x7f050005;
        public static final int firstHelpLbl=0x7f050004;
        public static final int fourthHelpLbl=0x7f050009;
        public static final int gallery=0x7f05000b;
        public static final int gameSurface=0x7f050000;
        public static final int haveFunLbl=0x7f05000a;
        public static final int helpButton=0x7f050012;
        public static final int levelImage=0x7f05000c;
        public static final int levelView=0x7f05000e;
        public static final int lockImage=0x7f05000d;
        public static final int playButton=0x7f050011;
        public static final int splashview=0x7f050010;
        public static final int target_img=0x7f050007;
        public static final int thirdHelpLbl=0x7f050008;
        public static final int resetButton = 0x7f050001;
        public static final int secondHelpLbl = 0x7f050006;
        public static final int player_img = 0x7f050003;
    }
    public static final class layout {
        public static final int game=0x7f030000;
        public static final int help=0x7f030001;
        public static final int selector=0x7f030002;
        public static final int selector_level=0x7f030003;
        public static final int splash_screen=0x7f030004;
    }
    public static final class string {
        public static final int adsId=0x7f040002;
        public static final int app_name=0x7f040001;
        public static final int firstHelpStr=0x7f040003;
        public static final int fourthHelpStr=0x7f040006;
        public static final int haveFunStr=0x7f040007;
        public static final int hello=0x7f040000;
        public static final int secondHelpStr=0x7f040004;
        public static final int thirdHelpStr=0x7f040005;
    }
    public static final class styleable {
        public static final int[] LevelGallery={
            0x0101004c
        };
        public static final int LevelGallery_android_galleryItemBackground=0;
    }
}
