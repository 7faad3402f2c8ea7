package com.example.sondenit;

public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 2131296261;
        public static int home_title = 2131296293;
        public static int home_subtitle = 2131296292;
        public static int start_sleep = 2131296414;
        public static int past_sessions = 2131296376;
        public static int stop = 2131296419;
        public static int continue_sleep = 2131296276;
        public static int cancel = 2131296270;
        public static int confirm_stop_title = 2131296274;
        public static int confirm_stop_message = 2131296273;
        public static int confirm_stop_yes = 2131296275;
        public static int delete = 2131296279;
        public static int delete_yes = 2131296282;
        public static int delete_dialog_title = 2131296281;
        public static int delete_dialog_message = 2131296280;
        public static int rename = 2131296398;
        public static int rename_dialog_title = 2131296399;
        public static int rename_save = 2131296400;
        public static int back_home = 2131296262;
        public static int no_sessions = 2131296368;
        public static int record = 2131296396;
        public static int stop_chunk = 2131296420;
        public static int play_chunk = 2131296388;
        public static int timeline = 2131296424;
        public static int recent_events = 2131296395;
        public static int screen_events = 2131296402;
        public static int signals = 2131296412;
        public static int phases = 2131296387;
        public static int recording_chunk = 2131296397;
        public static int session_in_progress = 2131296405;
        public static int paused = 2131296378;
        public static int listening = 2131296299;
        public static int elapsed = 2131296284;
        public static int session_summary = 2131296406;
        public static int quality = 2131296389;
        public static int quality_good = 2131296391;
        public static int quality_fair = 2131296390;
        public static int quality_poor = 2131296392;
        public static int hours_slept = 2131296295;
        public static int ambient_noise = 2131296257;
        public static int noise_events = 2131296370;
        public static int interruptions = 2131296298;
        public static int event_audio = 2131296285;
        public static int event_screen_on = 2131296289;
        public static int event_screen_off = 2131296288;
        public static int event_session_start = 2131296291;
        public static int event_session_end = 2131296290;
        public static int perm_denied = 2131296379;
        public static int perm_title = 2131296382;
        public static int perm_message = 2131296381;
        public static int perm_grant = 2131296380;
        public static int signal_snore = 2131296410;
        public static int signal_breathing = 2131296407;
        public static int signal_movement = 2131296409;
        public static int signal_cough = 2131296408;
        public static int signal_speech = 2131296411;
        public static int phase_awake = 2131296383;
        public static int phase_light = 2131296385;
        public static int phase_deep = 2131296384;
        public static int phase_rem = 2131296386;
        public static int event_pause = 2131296286;
        public static int event_resume = 2131296287;
        public static int pause = 2131296377;
        public static int resume = 2131296401;
        public static int ambient_avg = 2131296256;
        public static int notif_title = 2131296375;
        public static int notif_text = 2131296374;
        public static int notif_channel_name = 2131296373;
        public static int notif_channel_desc = 2131296372;
        public static int minutes_short = 2131296366;
        public static int hours_short = 2131296294;
        public static int seconds_short = 2131296403;
        public static int no_signals = 2131296369;

        private string() {}
    }

    public static final class drawable {
        public static int ic_moon = 2130968585;
        public static int ic_launcher_background = 2130968583;
        public static int ic_launcher_foreground = 2130968584;

        private drawable() {}
    }

    public static final class color {
        public static int black = 2130837506;
        public static int white = 2130837518;
        public static int purple_200 = 2130837511;
        public static int purple_500 = 2130837512;
        public static int purple_700 = 2130837513;
        public static int teal_200 = 2130837514;
        public static int teal_700 = 2130837515;

        private color() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_round = 2131230721;

        private mipmap() {}
    }

    public static final class style {
        public static int Theme_SonDeNit = 2131361801;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2131492864;
        public static int data_extraction_rules = 2131492865;

        private xml() {}
    }
}
