package cl.elrivo.portal;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int admin_nav_footer_default = 0x7f06001b;

    public static int admin_nav_icon_color = 0x7f06001c;

    public static int admin_nav_item_color = 0x7f06001d;

    public static int admin_sidebar_active = 0x7f06001e;

    public static int admin_sidebar_bg = 0x7f06001f;

    public static int elrivo_accent = 0x7f06006e;

    public static int elrivo_bg = 0x7f06006f;

    public static int elrivo_bg_dark = 0x7f060070;

    public static int elrivo_error_bg = 0x7f060071;

    public static int elrivo_loading_card = 0x7f060072;

    public static int elrivo_loading_card_stroke = 0x7f060073;

    public static int elrivo_loading_scrim = 0x7f060074;

    public static int elrivo_loading_text = 0x7f060075;

    public static int elrivo_primary = 0x7f060076;

    public static int elrivo_primary_dark = 0x7f060077;

    public static int elrivo_surface = 0x7f060078;

    public static int elrivo_text = 0x7f060079;

    public static int elrivo_text_muted = 0x7f06007a;

    public static int login_admin_primary = 0x7f06007d;

    public static int login_card_bg = 0x7f06007e;

    public static int login_field_text = 0x7f06007f;

    public static int login_form_bg = 0x7f060080;

    public static int login_hint_text = 0x7f060081;

    public static int login_icon_tint = 0x7f060082;

    public static int login_input_bg = 0x7f060083;

    public static int login_input_stroke = 0x7f060084;

    public static int login_input_stroke_default = 0x7f060085;

    public static int login_link_muted = 0x7f060086;

    public static int login_portal_primary = 0x7f060087;

    public static int login_tab_container_bg = 0x7f060088;

    public static int login_tab_container_stroke = 0x7f060089;

    public static int native_popup_bg = 0x7f060318;

    public static int native_popup_border = 0x7f060319;

    public static int native_popup_fg = 0x7f06031a;

    public static int native_top_admin_accent = 0x7f06031b;

    public static int native_top_admin_bg = 0x7f06031c;

    public static int native_top_admin_border = 0x7f06031d;

    public static int native_top_admin_fg = 0x7f06031e;

    public static int native_top_admin_subtle = 0x7f06031f;

    public static int native_top_badge = 0x7f060320;

    public static int native_top_contact_bg = 0x7f060321;

    public static int native_top_contact_fg = 0x7f060322;

    public static int native_top_portal_bg = 0x7f060323;

    public static int native_top_portal_btn_bg = 0x7f060324;

    public static int native_top_portal_btn_border = 0x7f060325;

    public static int native_top_portal_fg = 0x7f060326;

    public static int native_top_portal_subtle = 0x7f060327;

    public static int notification_accent = 0x7f060328;

    public static int notification_icon_bg = 0x7f06032a;

    public static int portal_danger = 0x7f06032c;

    public static int portal_more_card_bg = 0x7f06032d;

    public static int portal_more_card_border = 0x7f06032e;

    public static int portal_nav_bg = 0x7f06032f;

    public static int portal_nav_border = 0x7f060330;

    public static int portal_nav_inactive = 0x7f060331;

    public static int portal_nav_item_color = 0x7f060332;

    public static int portal_primary = 0x7f060333;

    public static int portal_success = 0x7f060334;

    public static int splash_bg = 0x7f060343;

    public static int splash_version_text = 0x7f060344;
  }

  public static final class drawable {
    private drawable() {}

    public static int admin_nav_item_background = 0x7f080077;

    public static int bg_admin_plan_badge = 0x7f08007a;

    public static int bg_error_icon_circle = 0x7f08007b;

    public static int bg_login_badge = 0x7f08007c;

    public static int bg_login_header_admin = 0x7f08007d;

    public static int bg_login_header_portal = 0x7f08007e;

    public static int bg_login_logo = 0x7f08007f;

    public static int bg_login_screen = 0x7f080080;

    public static int bg_native_avatar = 0x7f080081;

    public static int bg_native_dialog = 0x7f080082;

    public static int bg_native_dropdown = 0x7f080083;

    public static int bg_native_menu_divider = 0x7f080084;

    public static int bg_native_notif_badge = 0x7f080085;

    public static int bg_native_notif_icon = 0x7f080086;

    public static int bg_native_notif_unread_dot = 0x7f080087;

    public static int bg_native_top_bell = 0x7f080088;

    public static int bg_portal_more_card = 0x7f080089;

    public static int elrivo_logo = 0x7f0800b0;

    public static int elrivo_logo_source = 0x7f0800b1;

    public static int elrivo_notif_large = 0x7f0800b2;

    public static int ic_admin_nav_box = 0x7f0800b3;

    public static int ic_admin_nav_calendar = 0x7f0800b4;

    public static int ic_admin_nav_card = 0x7f0800b5;

    public static int ic_admin_nav_chart = 0x7f0800b6;

    public static int ic_admin_nav_clipboard = 0x7f0800b7;

    public static int ic_admin_nav_credit = 0x7f0800b8;

    public static int ic_admin_nav_crown = 0x7f0800b9;

    public static int ic_admin_nav_dashboard = 0x7f0800ba;

    public static int ic_admin_nav_door = 0x7f0800bb;

    public static int ic_admin_nav_dumbbell = 0x7f0800bc;

    public static int ic_admin_nav_family = 0x7f0800bd;

    public static int ic_admin_nav_globe = 0x7f0800be;

    public static int ic_admin_nav_handshake = 0x7f0800bf;

    public static int ic_admin_nav_heart = 0x7f0800c0;

    public static int ic_admin_nav_inbox = 0x7f0800c1;

    public static int ic_admin_nav_item = 0x7f0800c2;

    public static int ic_admin_nav_key = 0x7f0800c3;

    public static int ic_admin_nav_lightbulb = 0x7f0800c4;

    public static int ic_admin_nav_log = 0x7f0800c5;

    public static int ic_admin_nav_nutrition = 0x7f0800c6;

    public static int ic_admin_nav_payments = 0x7f0800c7;

    public static int ic_admin_nav_poll = 0x7f0800c8;

    public static int ic_admin_nav_pos = 0x7f0800c9;

    public static int ic_admin_nav_referrals = 0x7f0800ca;

    public static int ic_admin_nav_reports = 0x7f0800cb;

    public static int ic_admin_nav_settings = 0x7f0800cc;

    public static int ic_admin_nav_shield = 0x7f0800cd;

    public static int ic_admin_nav_snow = 0x7f0800ce;

    public static int ic_admin_nav_trial = 0x7f0800cf;

    public static int ic_admin_nav_users = 0x7f0800d0;

    public static int ic_admin_nav_youtube = 0x7f0800d1;

    public static int ic_launcher_background = 0x7f0800dc;

    public static int ic_launcher_foreground = 0x7f0800dd;

    public static int ic_login_email = 0x7f0800de;

    public static int ic_login_lock = 0x7f0800df;

    public static int ic_native_bell = 0x7f0800e7;

    public static int ic_native_bullhorn = 0x7f0800e8;

    public static int ic_native_chevron_down = 0x7f0800e9;

    public static int ic_native_fingerprint = 0x7f0800ea;

    public static int ic_native_help = 0x7f0800eb;

    public static int ic_native_logout = 0x7f0800ec;

    public static int ic_native_menu = 0x7f0800ed;

    public static int ic_native_moon = 0x7f0800ee;

    public static int ic_native_profile = 0x7f0800ef;

    public static int ic_native_sun = 0x7f0800f0;

    public static int ic_native_terms = 0x7f0800f1;

    public static int ic_native_toggle_off = 0x7f0800f2;

    public static int ic_native_toggle_on = 0x7f0800f3;

    public static int ic_native_user = 0x7f0800f4;

    public static int ic_notification = 0x7f0800f5;

    public static int ic_offline = 0x7f0800f6;

    public static int ic_portal_more_apple = 0x7f0800f7;

    public static int ic_portal_more_chart_line = 0x7f0800f8;

    public static int ic_portal_more_credit_card = 0x7f0800f9;

    public static int ic_portal_more_grid = 0x7f0800fa;

    public static int ic_portal_more_id_card = 0x7f0800fb;

    public static int ic_portal_more_receipt = 0x7f0800fc;

    public static int ic_portal_more_users = 0x7f0800fd;

    public static int ic_portal_nav_classes = 0x7f0800fe;

    public static int ic_portal_nav_home = 0x7f0800ff;

    public static int ic_portal_nav_more = 0x7f080100;

    public static int ic_portal_nav_qr = 0x7f080101;

    public static int ic_portal_nav_routine = 0x7f080102;

    public static int ic_retry = 0x7f080103;

    public static int ic_stat_elrivo = 0x7f080105;

    public static int splash_icon = 0x7f080150;

    public static int tab_login_admin_selected = 0x7f080151;

    public static int tab_login_container = 0x7f080152;

    public static int tab_login_portal_selected = 0x7f080153;
  }

  public static final class id {
    private id() {}

    public static int adminContactIcon = 0x7f09004a;

    public static int adminContactStrip = 0x7f09004b;

    public static int adminContactText = 0x7f09004c;

    public static int adminNavDrawer = 0x7f09004d;

    public static int adminNavFooterItems = 0x7f09004e;

    public static int adminNavGymLogo = 0x7f09004f;

    public static int adminNavGymName = 0x7f090050;

    public static int adminNavElriVoLogo = 0x7f090051;

    public static int adminNavMenu = 0x7f090052;

    public static int adminNavPlanFooter = 0x7f090053;

    public static int adminNavUserName = 0x7f090054;

    public static int adminTopBar = 0x7f090055;

    public static int adminTopBell = 0x7f090056;

    public static int adminTopMenuBtn = 0x7f090057;

    public static int adminTopPageHelp = 0x7f090058;

    public static int adminTopPageHelpWord = 0x7f09029b;

    public static int adminTopPageIcon = 0x7f090059;

    public static int adminTopPageTitle = 0x7f09005a;

    public static int adminTopProfile = 0x7f09005b;

    public static int adminTopTitleGroup = 0x7f09005c;

    public static int apellidoInput = 0x7f090066;

    public static int backLink = 0x7f09006f;

    public static int biometricButton = 0x7f090076;

    public static int biometricDivider = 0x7f090077;

    public static int changeGymButton = 0x7f09008b;

    public static int codigoFamiliarInput = 0x7f090095;

    public static int dialogBtnCancel = 0x7f0900b4;

    public static int dialogBtnConfirm = 0x7f0900b5;

    public static int dialogMessage = 0x7f0900b6;

    public static int dialogTitle = 0x7f0900b7;

    public static int direccionInput = 0x7f0900ba;

    public static int drawerLayout = 0x7f0900c9;

    public static int emailInput = 0x7f0900d3;

    public static int emailInputLayout = 0x7f0900d4;

    public static int errorPanel = 0x7f0900da;

    public static int errorText = 0x7f0900db;

    public static int fechaInput = 0x7f0900e1;

    public static int footerItemIcon = 0x7f0900f2;

    public static int footerItemLabel = 0x7f0900f3;

    public static int forgotBadge = 0x7f0900f5;

    public static int forgotCard = 0x7f0900f6;

    public static int forgotForm = 0x7f0900f7;

    public static int forgotHeader = 0x7f0900f8;

    public static int forgotLogo = 0x7f0900f9;

    public static int forgotPasswordLink = 0x7f0900fa;

    public static int forgotRoot = 0x7f0900fb;

    public static int forgotSubtitle = 0x7f0900fc;

    public static int generoInput = 0x7f090100;

    public static int generoInputLayout = 0x7f090101;

    public static int gymEmptyText = 0x7f09010a;

    public static int gymGrid = 0x7f09010b;

    public static int gymInput = 0x7f09010c;

    public static int gymInputLayout = 0x7f09010d;

    public static int gymLogo = 0x7f09010e;

    public static int gymName = 0x7f09010f;

    public static int gymPickerSection = 0x7f090110;

    public static int helpDialogMessage = 0x7f090112;

    public static int helpDialogOk = 0x7f090113;

    public static int helpDialogTitle = 0x7f090114;

    public static int loadingCard = 0x7f090138;

    public static int loadingPanel = 0x7f090139;

    public static int loadingSpinner = 0x7f09013a;

    public static int loginBadge = 0x7f09013b;

    public static int loginButton = 0x7f09013c;

    public static int loginCard = 0x7f09013d;

    public static int loginForm = 0x7f09013e;

    public static int loginHeader = 0x7f09013f;

    public static int loginHeaderSubtitle = 0x7f090140;

    public static int loginLogo = 0x7f090141;

    public static int loginProgress = 0x7f090142;

    public static int loginTabs = 0x7f090143;

    public static int loginVersion = 0x7f090144;

    public static int mainContent = 0x7f090146;

    public static int moreFamily = 0x7f090169;

    public static int moreIcon = 0x7f09016a;

    public static int moreLabel = 0x7f09016b;

    public static int moreMembership = 0x7f09016c;

    public static int moreNutrition = 0x7f09016d;

    public static int morePay = 0x7f09016e;

    public static int morePayments = 0x7f09016f;

    public static int moreProgress = 0x7f090170;

    public static int nativeMenuBiometric = 0x7f09018a;

    public static int nativeMenuHeaderName = 0x7f09018b;

    public static int nativeMenuLogout = 0x7f09018c;

    public static int nativeMenuProfile = 0x7f09018d;

    public static int nativeMenuRowIcon = 0x7f09018e;

    public static int nativeMenuRowLabel = 0x7f09018f;

    public static int nativeMenuRowToggle = 0x7f090190;

    public static int nativeMenuTerms = 0x7f090191;

    public static int nativeMenuTheme = 0x7f090192;

    public static int nativeNotifPopupRoot = 0x7f090193;

    public static int nativeSplashOverlay = 0x7f090194;

    public static int nativeSplashRoot = 0x7f090195;

    public static int nativeTopBar = 0x7f090196;

    public static int nativeTopBarDivider = 0x7f090197;

    public static int nativeTopBarRoot = 0x7f090198;

    public static int nativeUserMenuRoot = 0x7f090199;

    public static int navClasses = 0x7f09019a;

    public static int navHome = 0x7f09019b;

    public static int navIcon = 0x7f09019c;

    public static int navLabel = 0x7f09019d;

    public static int navMore = 0x7f09019e;

    public static int navQr = 0x7f09019f;

    public static int navQrWrap = 0x7f0901a0;

    public static int navRoutine = 0x7f0901a1;

    public static int nombreInput = 0x7f0901ae;

    public static int notifEmptyView = 0x7f0901b2;

    public static int notifIcon = 0x7f0901b3;

    public static int notifIconWrap = 0x7f0901b4;

    public static int notifLoading = 0x7f0901b5;

    public static int notifMarkAllBtn = 0x7f0901b6;

    public static int notifMessage = 0x7f0901b7;

    public static int notifRecycler = 0x7f0901b8;

    public static int notifTime = 0x7f0901b9;

    public static int notifTitle = 0x7f0901ba;

    public static int notifUnreadDot = 0x7f0901bb;

    public static int passwordConfirmInput = 0x7f0901d9;

    public static int passwordInput = 0x7f0901da;

    public static int passwordInputLayout = 0x7f0901db;

    public static int portalBottomNav = 0x7f0901e2;

    public static int portalTopBar = 0x7f0901e3;

    public static int portalTopBell = 0x7f0901e4;

    public static int portalTopGymName = 0x7f0901e5;

    public static int portalTopLogo = 0x7f0901e6;

    public static int portalTopProfile = 0x7f0901e7;

    public static int progress = 0x7f0901eb;

    public static int registerBadge = 0x7f0901f1;

    public static int registerBody = 0x7f0901f2;

    public static int registerCard = 0x7f0901f3;

    public static int registerFormSection = 0x7f0901f4;

    public static int registerHeader = 0x7f0901f5;

    public static int registerLink = 0x7f0901f6;

    public static int registerLogo = 0x7f0901f7;

    public static int registerRoot = 0x7f0901f8;

    public static int registerSubtitle = 0x7f0901f9;

    public static int retryButton = 0x7f0901fb;

    public static int rutInput = 0x7f090203;

    public static int rutInputLayout = 0x7f090204;

    public static int selectedGymLabel = 0x7f09021b;

    public static int selectedGymLogo = 0x7f09021c;

    public static int splashLogo = 0x7f09022f;

    public static int splashVersion = 0x7f090230;

    public static int submitButton = 0x7f090245;

    public static int successText = 0x7f090247;

    public static int swipeRefresh = 0x7f090249;

    public static int telefonoInput = 0x7f090258;

    public static int terminosCheckbox = 0x7f090259;

    public static int terminosContent = 0x7f09025a;

    public static int terminosContentScroll = 0x7f09025b;

    public static int terminosPdfButton = 0x7f09025c;

    public static int terminosSection = 0x7f09025d;

    public static int terminosTitle = 0x7f09025e;

    public static int topBellBadge = 0x7f090275;

    public static int topBellBtn = 0x7f090276;

    public static int topProfileAvatar = 0x7f090278;

    public static int topProfileBtn = 0x7f090279;

    public static int topProfileChevron = 0x7f09027a;

    public static int topProfileMeta = 0x7f09027b;

    public static int topProfileName = 0x7f09027c;

    public static int topProfileSub = 0x7f09027d;

    public static int topProgress = 0x7f09027e;

    public static int webView = 0x7f09029a;
  }

  public static final class layout {
    private layout() {}

    public static int activity_forgot_password = 0x7f0c001c;

    public static int activity_login = 0x7f0c001d;

    public static int activity_main = 0x7f0c001e;

    public static int activity_native_splash = 0x7f0c001f;

    public static int activity_register = 0x7f0c0020;

    public static int admin_drawer = 0x7f0c0021;

    public static int admin_nav_footer_item = 0x7f0c0022;

    public static int bottom_sheet_notifications = 0x7f0c0023;

    public static int bottom_sheet_portal_more = 0x7f0c0024;

    public static int dialog_native_confirm = 0x7f0c0035;

    public static int dialog_native_help = 0x7f0c0036;

    public static int item_native_notification = 0x7f0c003a;

    public static int item_register_gym = 0x7f0c003b;

    public static int native_notifications_popup = 0x7f0c006f;

    public static int native_top_bar = 0x7f0c0070;

    public static int native_top_bell = 0x7f0c0071;

    public static int native_top_profile = 0x7f0c0072;

    public static int native_user_menu = 0x7f0c0073;

    public static int native_user_menu_header = 0x7f0c0074;

    public static int native_user_menu_row = 0x7f0c0075;

    public static int nav_footer_admin = 0x7f0c0076;

    public static int nav_header_admin = 0x7f0c0077;

    public static int overlay_native_splash = 0x7f0c007e;

    public static int portal_bottom_nav = 0x7f0c007f;

    public static int portal_bottom_nav_item = 0x7f0c0080;

    public static int portal_more_card_item = 0x7f0c0081;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_round = 0x7f0e0001;
  }

  public static final class raw {
    private raw() {}

    public static int letsencrypt_yr1 = 0x7f100001;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f11001c;

    public static int biometric_prompt_cancel = 0x7f11001e;

    public static int biometric_prompt_subtitle = 0x7f11001f;

    public static int biometric_prompt_title = 0x7f110020;

    public static int download_failed = 0x7f110046;

    public static int download_started = 0x7f110047;

    public static int error_message = 0x7f11004a;

    public static int error_title = 0x7f11004b;

    public static int forgot_back_login = 0x7f110057;

    public static int forgot_gym_hint = 0x7f110058;

    public static int forgot_rut_hint = 0x7f110059;

    public static int forgot_submit = 0x7f11005a;

    public static int forgot_subtitle_admin = 0x7f11005b;

    public static int forgot_subtitle_portal = 0x7f11005c;

    public static int forgot_title = 0x7f11005d;

    public static int gcm_defaultSenderId = 0x7f11005e;

    public static int google_api_key = 0x7f110062;

    public static int google_app_id = 0x7f110063;

    public static int google_crash_reporting_api_key = 0x7f110064;

    public static int google_storage_bucket = 0x7f110065;

    public static int loading = 0x7f110069;

    public static int login_badge_admin = 0x7f11006a;

    public static int login_badge_portal = 0x7f11006b;

    public static int login_biometric_button = 0x7f11006c;

    public static int login_biometric_divider = 0x7f11006d;

    public static int login_button = 0x7f11006e;

    public static int login_create_account = 0x7f11006f;

    public static int login_email_hint = 0x7f110070;

    public static int login_error_network = 0x7f110071;

    public static int login_forgot_password = 0x7f110072;

    public static int login_header_admin = 0x7f110073;

    public static int login_header_portal = 0x7f110074;

    public static int login_password_hint = 0x7f110075;

    public static int login_subtitle = 0x7f110076;

    public static int login_tab_admin = 0x7f110077;

    public static int login_tab_socio = 0x7f110078;

    public static int login_title = 0x7f110079;

    public static int native_dialog_ok = 0x7f1100de;

    public static int native_top_biometric = 0x7f1100df;

    public static int native_top_biometric_disable_confirm = 0x7f1100e0;

    public static int native_top_biometric_disable_message = 0x7f1100e1;

    public static int native_top_biometric_disable_title = 0x7f1100e2;

    public static int native_top_biometric_enable_error = 0x7f1100e3;

    public static int native_top_dark_mode = 0x7f1100e4;

    public static int native_top_dashboard = 0x7f1100e5;

    public static int native_top_help_title = 0x7f1100e6;

    public static int native_top_light_mode = 0x7f1100e7;

    public static int native_top_logout = 0x7f1100e8;

    public static int native_top_mark_all_read = 0x7f1100e9;

    public static int native_top_menu = 0x7f1100ea;

    public static int native_top_my_account = 0x7f1100eb;

    public static int native_top_my_profile = 0x7f1100ec;

    public static int native_top_no_notifications = 0x7f1100ed;

    public static int native_top_notifications = 0x7f1100ee;

    public static int native_top_profile = 0x7f1100ef;

    public static int native_top_terms = 0x7f1100f0;

    public static int notification_channel_desc = 0x7f1100f1;

    public static int notification_channel_name = 0x7f1100f2;

    public static int portal_more_family = 0x7f1100f8;

    public static int portal_more_membership = 0x7f1100f9;

    public static int portal_more_nutrition = 0x7f1100fa;

    public static int portal_more_pay = 0x7f1100fb;

    public static int portal_more_payments = 0x7f1100fc;

    public static int portal_more_progress = 0x7f1100fd;

    public static int portal_more_title = 0x7f1100fe;

    public static int portal_nav_classes = 0x7f1100ff;

    public static int portal_nav_home = 0x7f110100;

    public static int portal_nav_more = 0x7f110101;

    public static int portal_nav_qr = 0x7f110102;

    public static int portal_nav_routine = 0x7f110103;

    public static int privacy_policy_url = 0x7f110104;

    public static int project_id = 0x7f110105;

    public static int register_address_hint = 0x7f110106;

    public static int register_apellido_hint = 0x7f110107;

    public static int register_birth_hint = 0x7f110108;

    public static int register_change_gym = 0x7f110109;

    public static int register_family_code_hint = 0x7f11010a;

    public static int register_gender_hint = 0x7f11010b;

    public static int register_gym_logo_desc = 0x7f11010c;

    public static int register_no_gyms = 0x7f11010d;

    public static int register_nombre_hint = 0x7f11010e;

    public static int register_password_confirm_hint = 0x7f11010f;

    public static int register_phone_hint = 0x7f110110;

    public static int register_selected_gym = 0x7f110111;

    public static int register_submit = 0x7f110112;

    public static int register_subtitle_form = 0x7f110113;

    public static int register_subtitle_gym = 0x7f110114;

    public static int register_terminos_accept = 0x7f110115;

    public static int register_terminos_default_title = 0x7f110116;

    public static int register_terminos_pdf = 0x7f110117;

    public static int register_terminos_required = 0x7f110118;

    public static int register_title = 0x7f110119;

    public static int retry = 0x7f11011a;

    public static int select_file = 0x7f11011f;

    public static int splash_version_label = 0x7f110122;

    public static int web_url = 0x7f110124;

    public static int web_url_debug = 0x7f110125;
  }

  public static final class style {
    private style() {}

    public static int AdminNavItemText = 0x7f120000;

    public static int Theme_ElriVo = 0x7f12022f;

    public static int Theme_ElriVo_Login = 0x7f120230;

    public static int Theme_ElriVo_Splash = 0x7f120231;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 0x7f140000;

    public static int network_security_config = 0x7f140001;
  }
}
