package com.alrovo.cashbox;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int black = 2131034145;
        public static int purple_200 = 2131034199;
        public static int purple_500 = 2131034200;
        public static int purple_700 = 2131034201;
        public static int teal_200 = 2131034214;
        public static int teal_700 = 2131034215;
        public static int white = 2131034220;
    }

    public static final class drawable {
        private drawable() {}

        public static int animalitos_0 = 2131165264;
        public static int animalitos_00 = 2131165265;
        public static int animalitos_1 = 2131165266;
        public static int animalitos_10 = 2131165267;
        public static int animalitos_11 = 2131165268;
        public static int animalitos_12 = 2131165269;
        public static int animalitos_13 = 2131165270;
        public static int animalitos_14 = 2131165271;
        public static int animalitos_15 = 2131165272;
        public static int animalitos_16 = 2131165273;
        public static int animalitos_17 = 2131165274;
        public static int animalitos_18 = 2131165275;
        public static int animalitos_19 = 2131165276;
        public static int animalitos_2 = 2131165277;
        public static int animalitos_20 = 2131165278;
        public static int animalitos_21 = 2131165279;
        public static int animalitos_22 = 2131165280;
        public static int animalitos_23 = 2131165281;
        public static int animalitos_24 = 2131165282;
        public static int animalitos_25 = 2131165283;
        public static int animalitos_26 = 2131165284;
        public static int animalitos_27 = 2131165285;
        public static int animalitos_28 = 2131165286;
        public static int animalitos_29 = 2131165287;
        public static int animalitos_3 = 2131165288;
        public static int animalitos_30 = 2131165289;
        public static int animalitos_31 = 2131165290;
        public static int animalitos_32 = 2131165291;
        public static int animalitos_33 = 2131165292;
        public static int animalitos_34 = 2131165293;
        public static int animalitos_35 = 2131165294;
        public static int animalitos_36 = 2131165295;
        public static int animalitos_4 = 2131165296;
        public static int animalitos_5 = 2131165297;
        public static int animalitos_6 = 2131165298;
        public static int animalitos_7 = 2131165299;
        public static int animalitos_8 = 2131165300;
        public static int animalitos_9 = 2131165301;
        public static int animalitos_black = 2131165302;
        public static int beisbolito = 2131165303;
        public static int dog1 = 2131165331;
        public static int dog2 = 2131165332;
        public static int dog3 = 2131165333;
        public static int dog4 = 2131165334;
        public static int dog5 = 2131165335;
        public static int dog6 = 2131165336;
        public static int dog7 = 2131165337;
        public static int dog8 = 2131165338;
        public static int dogs6_black = 2131165339;
        public static int en = 2131165340;
        public static int es = 2131165341;
        public static int fr = 2131165342;
        public static int game_common = 2131165343;
        public static int game_dogs = 2131165344;
        public static int game_horses = 2131165345;
        public static int horses_black = 2131165348;
        public static int ic_launcher_background = 2131165355;
        public static int ic_launcher_foreground = 2131165356;
        public static int it = 2131165357;
        public static int keno = 2131165358;
        public static int keno_black = 2131165359;
        public static int minimalitos_0 = 2131165360;
        public static int minimalitos_00 = 2131165361;
        public static int minimalitos_1 = 2131165362;
        public static int minimalitos_10 = 2131165363;
        public static int minimalitos_11 = 2131165364;
        public static int minimalitos_12 = 2131165365;
        public static int minimalitos_2 = 2131165366;
        public static int minimalitos_3 = 2131165367;
        public static int minimalitos_4 = 2131165368;
        public static int minimalitos_5 = 2131165369;
        public static int minimalitos_6 = 2131165370;
        public static int minimalitos_7 = 2131165371;
        public static int minimalitos_8 = 2131165372;
        public static int minimalitos_9 = 2131165373;
        public static int minimalitos_black = 2131165374;
        public static int moto_black = 2131165375;
        public static int pt = 2131165389;
        public static int roulette3 = 2131165390;
        public static int ru = 2131165391;
        public static int spin2win = 2131165392;
    }

    public static final class font {
        private font() {}

        public static int lufga_black = 2131230720;
        public static int lufga_bold = 2131230721;
        public static int lufga_extra_bold = 2131230722;
        public static int lufga_extra_light = 2131230723;
        public static int lufga_light = 2131230724;
        public static int lufga_medium = 2131230725;
        public static int lufga_regular = 2131230726;
        public static int lufga_semi_bold = 2131230727;
        public static int lufga_thin = 2131230728;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_background = 2131558401;
        public static int ic_launcher_foreground = 2131558402;
        public static int ic_launcher_round = 2131558403;
    }

    public static final class string {
        private string() {}

        public static int accept = 2131623963;
        public static int accepted = 2131623964;
        public static int accepted_by = 2131623965;
        public static int additional = 2131623966;
        public static int amount = 2131623967;
        public static int app_name = 2131623969;
        public static int bet = 2131623971;
        public static int bets = 2131623972;
        public static int bets_closed = 2131623973;
        public static int bets_closed_desc = 2131623974;
        public static int black = 2131623975;
        public static int cancel = 2131623983;
        public static int clear = 2131623984;
        public static int clear_receipt = 2131623985;
        public static int confirm = 2131624006;
        public static int divide_amount = 2131624009;
        public static int dozen = 2131624010;
        public static int empty_bets = 2131624012;
        public static int empty_receipts = 2131624013;
        public static int enter_number = 2131624014;
        public static int err_load_games = 2131624015;
        public static int err_login_required = 2131624016;
        public static int err_password_required = 2131624017;
        public static int even = 2131624018;
        public static int evens = 2131624019;
        public static int extra = 2131624020;
        public static int games_title = 2131624021;
        public static int general = 2131624022;
        public static int general_report = 2131624023;
        public static int greeting_afternoon = 2131624024;
        public static int greeting_evening = 2131624025;
        public static int greeting_morning = 2131624026;
        public static int greeting_night = 2131624027;
        public static int gross_total = 2131624028;
        public static int half_1 = 2131624029;
        public static int half_2 = 2131624030;
        public static int loading = 2131624033;
        public static int login = 2131624034;
        public static int lost = 2131624035;
        public static int my_cashier = 2131624103;
        public static int net_total = 2131624105;
        public static int next_tir = 2131624106;
        public static int not_paid = 2131624107;
        public static int not_played = 2131624108;
        public static int numbers = 2131624110;
        public static int odd = 2131624111;
        public static int paid = 2131624112;
        public static int password = 2131624113;
        public static int past_month = 2131624114;
        public static int payout = 2131624115;
        public static int pending_payment = 2131624116;
        public static int pin = 2131624117;
        public static int place_bet = 2131624118;
        public static int place_bet_action = 2131624119;
        public static int playing = 2131624120;
        public static int possible_win = 2131624121;
        public static int print = 2131624122;
        public static int raffle = 2131624123;
        public static int random = 2131624124;
        public static int receipt = 2131624127;
        public static int red = 2131624128;
        public static int refresh = 2131624129;
        public static int rejected = 2131624130;
        public static int repeat = 2131624131;
        public static int results = 2131624132;
        public static int retry = 2131624133;
        public static int reverse = 2131624134;
        public static int select = 2131624136;
        public static int select_period = 2131624137;
        public static int share = 2131624139;
        public static int sign_in = 2131624140;
        public static int sign_in_desc = 2131624141;
        public static int sign_in_failed = 2131624142;
        public static int start_on = 2131624144;
        public static int statistics = 2131624148;
        public static int this_month = 2131624153;
        public static int today = 2131624154;
        public static int total_bet_value = 2131624157;
        public static int total_income = 2131624158;
        public static int total_paid = 2131624159;
        public static int total_payout = 2131624160;
        public static int unpin = 2131624161;
        public static int unselect = 2131624162;
        public static int win = 2131624163;
        public static int yesterday = 2131624164;
    }

    public static final class style {
        private style() {}

        public static int Theme_Cashbox = 2131689742;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131820544;
        public static int data_extraction_rules = 2131820545;
        public static int file_paths = 2131820546;
    }
}
