/*
 * Defines a table of int constants, one per named view id, with no methods and no state beyond the
 * constants. Each field is a static final int set from a literal, so it is a compile-time constant
 * that the Java compiler copies into every class that reads it. Callers therefore keep the old
 * number until they are recompiled after a value here changes. The values start at 2131296256 and
 * each one is one more than the field above it, ending at 2131297115. Because of this, no two
 * fields share a value, and any of them can appear together as case labels in one switch.
 */
package app.resource.ids;

/**
 * android에서 사용하는 근본적인 Id
 * layout 또는 Java 코드 내에서 Id를 지정할 시 사용
 */
public final class ViewIds {
  /**
   * ALT opens the run, so any later field equals 2131296256 plus its position below ALT; for
   * example ALT + 11 = 2131296267, which is TOP_START. If a field is inserted in the middle and
   * the run is kept unbroken, every value beneath it moves up by one, and classes compiled against
   * the old numbers must be rebuilt to match.
   */
  public static final int ALT = 2131296256;
  
  public static final int BOTTOM_END = 2131296257;
  
  public static final int BOTTOM_START = 2131296258;
  
  public static final int CTRL = 2131296259;
  
  /**
   * The mixed-case DeletePushDevice (2131296260) and EditPushDevice (2131296261) sit in the same
   * numbering run as the all-capital names around them. Nothing in the value tells them apart from
   * those neighbours.
   */
  public static final int DeletePushDevice = 2131296260;
  
  public static final int EditPushDevice = 2131296261;
  
  public static final int FUNCTION = 2131296262;
  
  public static final int META = 2131296263;
  
  public static final int SHIFT = 2131296264;
  
  public static final int SYM = 2131296265;
  
  public static final int TOP_END = 2131296266;
  
  public static final int TOP_START = 2131296267;
  
  /**
   * accessibility_action_clickable_span takes 2131296268, the value just below the numbered
   * custom-action group. A range check that begins at 2131296268 would therefore take in this
   * field as well as the group.
   */
  public static final int accessibility_action_clickable_span = 2131296268;
  
  /**
   * The numbered custom-action fields are ordered by their names as text, not by the number in the
   * name: _0 is 2131296269, _1 is 2131296270 and _10 is 2131296271. Code that computes _0 + n
   * therefore gets the wrong field for every n from 2 up. For example, _0 + 2 gives 2131296271,
   * which is _10 and not _2.
   */
  public static final int accessibility_custom_action_0 = 2131296269;
  
  public static final int accessibility_custom_action_1 = 2131296270;
  
  public static final int accessibility_custom_action_10 = 2131296271;
  
  public static final int accessibility_custom_action_11 = 2131296272;
  
  public static final int accessibility_custom_action_12 = 2131296273;
  
  public static final int accessibility_custom_action_13 = 2131296274;
  
  public static final int accessibility_custom_action_14 = 2131296275;
  
  public static final int accessibility_custom_action_15 = 2131296276;
  
  public static final int accessibility_custom_action_16 = 2131296277;
  
  public static final int accessibility_custom_action_17 = 2131296278;
  
  public static final int accessibility_custom_action_18 = 2131296279;
  
  public static final int accessibility_custom_action_19 = 2131296280;
  
  /**
   * _2 is 2131296281, placed after _19 (2131296280) because of the text ordering. Its distance
   * from _0 is 12, not 2.
   */
  public static final int accessibility_custom_action_2 = 2131296281;
  
  public static final int accessibility_custom_action_20 = 2131296282;
  
  public static final int accessibility_custom_action_21 = 2131296283;
  
  public static final int accessibility_custom_action_22 = 2131296284;
  
  public static final int accessibility_custom_action_23 = 2131296285;
  
  public static final int accessibility_custom_action_24 = 2131296286;
  
  public static final int accessibility_custom_action_25 = 2131296287;
  
  public static final int accessibility_custom_action_26 = 2131296288;
  
  public static final int accessibility_custom_action_27 = 2131296289;
  
  public static final int accessibility_custom_action_28 = 2131296290;
  
  public static final int accessibility_custom_action_29 = 2131296291;
  
  public static final int accessibility_custom_action_3 = 2131296292;
  
  public static final int accessibility_custom_action_30 = 2131296293;
  
  public static final int accessibility_custom_action_31 = 2131296294;
  
  public static final int accessibility_custom_action_4 = 2131296295;
  
  public static final int accessibility_custom_action_5 = 2131296296;
  
  public static final int accessibility_custom_action_6 = 2131296297;
  
  public static final int accessibility_custom_action_7 = 2131296298;
  
  public static final int accessibility_custom_action_8 = 2131296299;
  
  /**
   * _9 is the last of the group at 2131296300, so the custom-action fields fill 2131296269 through
   * 2131296300, 32 values. Testing id - 2131296269 for 0..31 finds a member of this group. It does
   * not give the suffix number, because the suffixes are in text order.
   */
  public static final int accessibility_custom_action_9 = 2131296300;
  
  /**
   * ackMessageTitleLayout (2131296301) is directly below the actionAck block, but it does not
   * share that block's prefix. A range check written for actionAck fields should start at
   * 2131296303, not here.
   */
  public static final int ackMessageTitleLayout = 2131296301;
  
  public static final int action0 = 2131296302;
  
  /**
   * The actionAck fields run without a gap from actionAckAckPriorityText at 2131296303 to
   * actionAckRecyclerView at 2131296320, 18 values. A check between those two ends matches exactly
   * these fields and nothing else.
   */
  public static final int actionAckAckPriorityText = 2131296303;
  
  public static final int actionAckInfoButtonLayout = 2131296304;
  
  public static final int actionAckInfoComment = 2131296305;
  
  public static final int actionAckInfoCommentBack = 2131296306;
  
  public static final int actionAckInfoDeviceText = 2131296307;
  
  public static final int actionAckInfoExecuteButton = 2131296308;
  
  public static final int actionAckInfoImageView = 2131296309;
  
  public static final int actionAckInfoMessageText = 2131296310;
  
  public static final int actionAckInfoPriorityImage = 2131296311;
  
  public static final int actionAckInfoTimeText = 2131296312;
  
  public static final int actionAckInfoTitleLayout = 2131296313;
  
  public static final int actionAckItemDateTime = 2131296314;
  
  public static final int actionAckItemDevice = 2131296315;
  
  public static final int actionAckItemIndicatorImageView = 2131296316;
  
  public static final int actionAckItemIndicatorLayout = 2131296317;
  
  public static final int actionAckItemName = 2131296318;
  
  public static final int actionAckLine = 2131296319;
  
  public static final int actionAckRecyclerView = 2131296320;
  
  /**
   * The action_bar fields take 2131296321 through 2131296327. action_container follows at
   * 2131296328, so a range check on the action_bar names must stop at 2131296327.
   */
  public static final int action_bar = 2131296321;
  
  public static final int action_bar_activity_content = 2131296322;
  
  public static final int action_bar_container = 2131296323;
  
  public static final int action_bar_root = 2131296324;
  
  public static final int action_bar_spinner = 2131296325;
  
  public static final int action_bar_subtitle = 2131296326;
  
  public static final int action_bar_title = 2131296327;
  
  public static final int action_container = 2131296328;
  
  public static final int action_context_bar = 2131296329;
  
  public static final int action_divider = 2131296330;
  
  public static final int action_image = 2131296331;
  
  public static final int action_menu_divider = 2131296332;
  
  public static final int action_menu_presenter = 2131296333;
  
  public static final int action_mode_bar = 2131296334;
  
  public static final int action_mode_bar_stub = 2131296335;
  
  public static final int action_mode_close_button = 2131296336;
  
  public static final int action_text = 2131296337;
  
  public static final int actions = 2131296338;
  
  public static final int activity_chooser_view_content = 2131296339;
  
  public static final int add = 2131296340;
  
  public static final int addFloatingButton = 2131296341;
  
  public static final int adjust_height = 2131296342;
  
  public static final int adjust_width = 2131296343;
  
  public static final int alarmOutOffButton = 2131296344;
  
  public static final int alarmOutOnButton = 2131296345;
  
  public static final int alarmOutTitle = 2131296346;
  
  public static final int alertTitle = 2131296347;
  
  public static final int alignBounds = 2131296348;
  
  public static final int alignMargins = 2131296349;
  
  public static final int all = 2131296350;
  
  public static final int always = 2131296351;
  
  public static final int async = 2131296352;
  
  public static final int auto = 2131296353;
  
  public static final int autoPreviousImportAgainCheckbox = 2131296354;
  
  public static final int auto_center = 2131296355;
  
  public static final int automatic = 2131296356;
  
  public static final int barrier = 2131296357;
  
  public static final int beginning = 2131296358;
  
  public static final int below_section_mark = 2131296359;
  
  public static final int blocking = 2131296360;
  
  public static final int bottom = 2131296361;
  
  public static final int bottom_sides = 2131296362;
  
  public static final int btnCancel = 2131296363;
  
  public static final int btnSubmit = 2131296364;
  
  public static final int buttonPanel = 2131296365;
  
  /**
   * The camera OSD view fields are zero-padded (01 to 16), so text order and number order agree
   * here. cameraOSDView01 + (n - 1) gives view n; for example, 2131296366 + 15 = 2131296381, which
   * is cameraOSDView16.
   */
  public static final int cameraOSDView01 = 2131296366;
  
  public static final int cameraOSDView02 = 2131296367;
  
  public static final int cameraOSDView03 = 2131296368;
  
  public static final int cameraOSDView04 = 2131296369;
  
  public static final int cameraOSDView05 = 2131296370;
  
  public static final int cameraOSDView06 = 2131296371;
  
  public static final int cameraOSDView07 = 2131296372;
  
  public static final int cameraOSDView08 = 2131296373;
  
  public static final int cameraOSDView09 = 2131296374;
  
  public static final int cameraOSDView10 = 2131296375;
  
  public static final int cameraOSDView11 = 2131296376;
  
  public static final int cameraOSDView12 = 2131296377;
  
  public static final int cameraOSDView13 = 2131296378;
  
  public static final int cameraOSDView14 = 2131296379;
  
  public static final int cameraOSDView15 = 2131296380;
  
  /**
   * cameraOSDView16 closes the camera OSD run at 2131296381. Code that maps an id back to a view
   * number can use id - 2131296366 + 1, which is valid only for ids from 2131296366 to 2131296381.
   */
  public static final int cameraOSDView16 = 2131296381;
  
  public static final int cancel_action = 2131296382;
  
  public static final int cancel_button = 2131296383;
  
  public static final int center = 2131296384;
  
  public static final int centerCrop = 2131296385;
  
  public static final int center_horizontal = 2131296386;
  
  public static final int center_vertical = 2131296387;
  
  public static final int chains = 2131296388;
  
  public static final int checkbox = 2131296389;
  
  public static final int checked = 2131296390;
  
  /**
   * chip (2131296391) is followed by chip1, chip2 and chip3 at 2131296392 to 2131296394, so chip +
   * n is chipn for n from 1 to 3. chip + 4 is 2131296395, which is chip_group and not a fourth
   * chip.
   */
  public static final int chip = 2131296391;
  
  public static final int chip1 = 2131296392;
  
  public static final int chip2 = 2131296393;
  
  public static final int chip3 = 2131296394;
  
  public static final int chip_group = 2131296395;
  
  public static final int chronometer = 2131296396;
  
  public static final int clear_text = 2131296397;
  
  public static final int clip_horizontal = 2131296398;
  
  public static final int clip_vertical = 2131296399;
  
  public static final int collapseActionView = 2131296400;
  
  public static final int commonEtcButton = 2131296401;
  
  /**
   * The commonTop fields occupy 2131296402 to 2131296405. commonEtcButton sits just before them at
   * 2131296401, so it falls inside a range that starts at the first common-prefixed field.
   */
  public static final int commonTopBackButton = 2131296402;
  
  public static final int commonTopBackButtonText = 2131296403;
  
  public static final int commonTopBackLayout = 2131296404;
  
  public static final int commonTopTitle = 2131296405;
  
  public static final int confirm_button = 2131296406;
  
  public static final int container = 2131296407;
  
  public static final int content = 2131296408;
  
  public static final int contentPanel = 2131296409;
  
  public static final int content_container = 2131296410;
  
  public static final int coordinator = 2131296411;
  
  public static final int custom = 2131296412;
  
  public static final int customPanel = 2131296413;
  
  /**
   * The customizedCalendar fields take 2131296414 to 2131296417. The names are used here exactly
   * as written, including the differing capitalisation and spelling across the four. Code must
   * refer to them by these exact identifiers.
   */
  public static final int customizedCalendar = 2131296414;
  
  public static final int customizedCalendarTtitle = 2131296415;
  
  public static final int customizedcalendarNext = 2131296416;
  
  public static final int customizedcalendarPrev = 2131296417;
  
  public static final int cut = 2131296418;
  
  public static final int dark = 2131296419;
  
  public static final int date_picker_actions = 2131296420;
  
  /**
   * The fields named after time units are scattered through the run: day is 2131296421, hour
   * 2131296590, min 2131296658, month 2131296661, second 2131296886, week 2131297080 and year
   * 2131297101. Comparing two of these values says nothing about the size of the unit.
   */
  public static final int day = 2131296421;
  
  public static final int decor_content_parent = 2131296422;
  
  public static final int decorated_disabled = 2131296423;
  
  public static final int default_activity_button = 2131296424;
  
  public static final int defaults = 2131296425;
  
  public static final int design_bottom_sheet = 2131296426;
  
  public static final int design_menu_item_action_area = 2131296427;
  
  public static final int design_menu_item_action_area_stub = 2131296428;
  
  public static final int design_menu_item_text = 2131296429;
  
  public static final int design_navigation_view = 2131296430;
  
  /**
   * The detail-prefixed fields span 2131296431 (detailAddressText) to 2131296463 (the last detail
   * field), 33 values with no gap. Fields from this block can therefore be told apart from the
   * deviceSelect block that starts at 2131296464.
   */
  public static final int detailAddressText = 2131296431;
  
  public static final int detailButtonTopMarginLayout = 2131296432;
  
  public static final int detailContentScrollView = 2131296433;
  
  public static final int detailETCButton = 2131296434;
  
  public static final int detailFavoriteButton = 2131296435;
  
  /**
   * The guide-line fields come in pairs one apart: detailLeftGuideLine is 2131296436 and
   * detailLeftGuideLine2 is 2131296437, while detailRightGuideLine is 2131296444 and
   * detailRightGuideLine2 is 2131296445. The two pairs themselves are eight apart, not adjacent.
   */
  public static final int detailLeftGuideLine = 2131296436;
  
  public static final int detailLeftGuideLine2 = 2131296437;
  
  public static final int detailMainLayout = 2131296438;
  
  public static final int detailPushLayout = 2131296439;
  
  public static final int detailPushListTextButton = 2131296440;
  
  public static final int detailPushOffButton = 2131296441;
  
  public static final int detailPushOnButton = 2131296442;
  
  public static final int detailRASButtonLayout = 2131296443;
  
  public static final int detailRightGuideLine = 2131296444;
  
  public static final int detailRightGuideLine2 = 2131296445;
  
  public static final int detailSearchButton = 2131296446;
  
  public static final int detailSelfLeftGuideLine = 2131296447;
  
  public static final int detailSelfRightGuideLine = 2131296448;
  
  public static final int detailSyraraButton = 2131296449;
  
  public static final int detailSyraraImage = 2131296450;
  
  public static final int detailSyraraLayout = 2131296451;
  
  public static final int detailSyraraTitle = 2131296452;
  
  public static final int detailSirenOffButton = 2131296453;
  
  public static final int detailSiteImagePlaceHolderView = 2131296454;
  
  public static final int detailSiteImageView = 2131296455;
  
  public static final int detailTFALayout = 2131296456;
  
  public static final int detailTFARegisterButton = 2131296457;
  
  public static final int detailTFAVerifyButton = 2131296458;
  
  public static final int detailTitleText = 2131296459;
  
  public static final int detailTopLayout = 2131296460;
  
  public static final int detailWatchButton = 2131296461;
  
  public static final int detailiNEXConnectButton = 2131296462;
  
  public static final int detailiNEXFavoriteButton = 2131296463;
  
  /**
   * The deviceSelect fields fill 2131296464 to 2131296470, seven values. deviceSelectAllCheckbox
   * (2131296465) and deviceSelectCheckBox (2131296466) differ only in capitalisation and in the
   * word All, and they are separate ids.
   */
  public static final int deviceSelectAddress = 2131296464;
  
  public static final int deviceSelectAllCheckbox = 2131296465;
  
  public static final int deviceSelectCheckBox = 2131296466;
  
  public static final int deviceSelectName = 2131296467;
  
  public static final int deviceSelectRecyclerView = 2131296468;
  
  public static final int deviceSelectSearchEditText = 2131296469;
  
  public static final int deviceSelectSearchLayout = 2131296470;
  
  /**
   * The dialog port fields are paired, and each *Layout value is one above its port field:
   * AdminPort is 2131296471 with its layout at 2131296472, AudioPort is 2131296473 with
   * 2131296474, and SearchPort is 2131296479 with 2131296480.
   */
  public static final int dialogAdminPort = 2131296471;
  
  public static final int dialogAdminPortLayout = 2131296472;
  
  public static final int dialogAudioPort = 2131296473;
  
  public static final int dialogAudioPortLayout = 2131296474;
  
  /**
   * dialogIdInputText (2131296475), dialogInputLayout (2131296476), dialogInputText (2131296477)
   * and dialogPasswordInputText (2131296478) sit between the AudioPort and SearchPort pairs. The
   * port pairs therefore are not contiguous as a set.
   */
  public static final int dialogIdInputText = 2131296475;
  
  public static final int dialogInputLayout = 2131296476;
  
  public static final int dialogInputText = 2131296477;
  
  public static final int dialogPasswordInputText = 2131296478;
  
  public static final int dialogSearchPort = 2131296479;
  
  public static final int dialogSearchPortLayout = 2131296480;
  
  public static final int dialog_button = 2131296481;
  
  public static final int dimensions = 2131296482;
  
  public static final int direct = 2131296483;
  
  public static final int disableHome = 2131296484;
  
  public static final int dropdown_menu = 2131296485;
  
  public static final int edit_query = 2131296486;
  
  public static final int end = 2131296487;
  
  public static final int end_padder = 2131296488;
  
  public static final int enterAlways = 2131296489;
  
  public static final int enterAlwaysCollapsed = 2131296490;
  
  /**
   * The eventItem fields take 2131296491 to 2131296494, directly before the eventSearch block. A
   * check on 2131296491 to 2131296494 matches these four alone.
   */
  public static final int eventItemDateTime = 2131296491;
  
  public static final int eventItemDevice = 2131296492;
  
  public static final int eventItemLabel = 2131296493;
  
  public static final int eventItemName = 2131296494;
  
  public static final int eventSearchButtonLayout = 2131296495;
  
  public static final int eventSearchChannelIcon = 2131296496;
  
  public static final int eventSearchChannelLayout = 2131296497;
  
  public static final int eventSearchChannelSearchLayout = 2131296498;
  
  /**
   * The eventSearch fields run from 2131296495 to 2131296529, 35 values. exitUntilCollapsed
   * follows at 2131296530 and lies outside the block.
   */
  public static final int eventSearchChannelSelectScrollView = 2131296499;
  
  public static final int eventSearchChannelTitle = 2131296500;
  
  public static final int eventSearchChannelToggleButton = 2131296501;
  
  /**
   * The three eventSearchDuration fields are adjacent in the order Day, Hour, Week: 2131296502,
   * 2131296503 and 2131296504. This follows the text order of the names, not unit length.
   */
  public static final int eventSearchDurationDay = 2131296502;
  
  public static final int eventSearchDurationHour = 2131296503;
  
  public static final int eventSearchDurationWeek = 2131296504;
  
  public static final int eventSearchEventCheckLayout = 2131296505;
  
  public static final int eventSearchEventIcon = 2131296506;
  
  public static final int eventSearchEventLayout = 2131296507;
  
  public static final int eventSearchEventTitle = 2131296508;
  
  public static final int eventSearchEventToggleButton = 2131296509;
  
  public static final int eventSearchExecuteButton = 2131296510;
  
  public static final int eventSearchListBottomLayout = 2131296511;
  
  public static final int eventSearchListNextButton = 2131296512;
  
  public static final int eventSearchListRecyclerView = 2131296513;
  
  public static final int eventSearchListTopLayout = 2131296514;
  
  public static final int eventSearchTimeBackground = 2131296515;
  
  public static final int eventSearchTimeCenterLine = 2131296516;
  
  /**
   * eventSearchTimeFirstCheckBox (2131296517) and eventSearchTimeLastCheckBox (2131296522) are
   * five apart, with the From fields and the Icon between them.
   */
  public static final int eventSearchTimeFirstCheckBox = 2131296517;
  
  /**
   * Each From field is seven below its matching To field: FromDate 2131296518 / ToDate 2131296525,
   * FromTime 2131296519 / ToTime 2131296526, FromTitle 2131296520 / ToTitle 2131296527. Adding 7
   * maps between the pairs, but only for these three.
   */
  public static final int eventSearchTimeFromDate = 2131296518;
  
  public static final int eventSearchTimeFromTime = 2131296519;
  
  public static final int eventSearchTimeFromTitle = 2131296520;
  
  public static final int eventSearchTimeIcon = 2131296521;
  
  public static final int eventSearchTimeLastCheckBox = 2131296522;
  
  public static final int eventSearchTimeLayout = 2131296523;
  
  public static final int eventSearchTimeTitle = 2131296524;
  
  public static final int eventSearchTimeToDate = 2131296525;
  
  public static final int eventSearchTimeToTime = 2131296526;
  
  public static final int eventSearchTimeToTitle = 2131296527;
  
  public static final int eventSearchTopLayout = 2131296528;
  
  public static final int eventSearchTopLine = 2131296529;
  
  public static final int exitUntilCollapsed = 2131296530;
  
  public static final int expand_activities_button = 2131296531;
  
  public static final int expanded_menu = 2131296532;
  
  public static final int fade = 2131296533;
  
  public static final int fill = 2131296534;
  
  public static final int fill_horizontal = 2131296535;
  
  public static final int fill_vertical = 2131296536;
  
  public static final int filled = 2131296537;
  
  public static final int fingerprint_description = 2131296538;
  
  public static final int fingerprint_error = 2131296539;
  
  public static final int fingerprint_icon = 2131296540;
  
  public static final int fingerprint_subtitle = 2131296541;
  
  public static final int firstInfoView = 2131296542;
  
  public static final int fitCenter = 2131296543;
  
  public static final int fitToContents = 2131296544;
  
  public static final int fitXY = 2131296545;
  
  public static final int fixed = 2131296546;
  
  public static final int floating = 2131296547;
  
  public static final int forever = 2131296548;
  
  public static final int fragment_container_view_tag = 2131296549;
  
  /**
   * The fields named after days are spread out rather than grouped: friday 2131296550, monday
   * 2131296660, saturday 2131296763, sunday 2131296996, thursday 2131297045, tuesday 2131297065,
   * wednesday 2131297079. A day index cannot be turned into one of these by adding an offset.
   */
  public static final int friday = 2131296550;
  
  public static final int getAllDevelopmentDevice = 2131296551;
  
  public static final int getDeviceKey = 2131296552;
  
  public static final int getMacAddress = 2131296553;
  
  public static final int ghost_view = 2131296554;
  
  public static final int ghost_view_holder = 2131296555;
  
  public static final int gone = 2131296556;
  
  /**
   * The goto fields fill 2131296557 to 2131296577, 21 values. group_divider follows at 2131296578,
   * so a range check on the goto names must end at 2131296577.
   */
  public static final int gotoBottomLayout = 2131296557;
  
  public static final int gotoContentScrollView = 2131296558;
  
  public static final int gotoDateLayout = 2131296559;
  
  public static final int gotoDateText = 2131296560;
  
  public static final int gotoExecuteButton = 2131296561;
  
  /**
   * gotoHourText (2131296562) and gotoMinText (2131296563) are adjacent, but gotoSecText is
   * 2131296566 because the next/prev day buttons fall between them. The three text fields are
   * therefore not hour + 0, 1, 2.
   */
  public static final int gotoHourText = 2131296562;
  
  public static final int gotoMinText = 2131296563;
  
  public static final int gotoNextDayButton = 2131296564;
  
  public static final int gotoPrevDayButton = 2131296565;
  
  public static final int gotoSecText = 2131296566;
  
  public static final int gotoTimeCenterBackImage = 2131296567;
  
  /**
   * The two TimeLapseGrid fields are 2131296568 and 2131296569, and the two TimeLapseTextGrid
   * fields are 2131296571 and 2131296572. Each text field is three above its grid field, with
   * gotoTimeLapseLayout at 2131296570 between the pairs.
   */
  public static final int gotoTimeLapseGrid0012 = 2131296568;
  
  public static final int gotoTimeLapseGrid1224 = 2131296569;
  
  public static final int gotoTimeLapseLayout = 2131296570;
  
  public static final int gotoTimeLapseTextGrid0012 = 2131296571;
  
  public static final int gotoTimeLapseTextGrid1224 = 2131296572;
  
  public static final int gotoTimeLapseTitle = 2131296573;
  
  public static final int gotoTimeLayout = 2131296574;
  
  public static final int gotoTimeLeftBackImage = 2131296575;
  
  public static final int gotoTimeRightBackImage = 2131296576;
  
  public static final int gotoTopLayout = 2131296577;
  
  public static final int group_divider = 2131296578;
  
  public static final int groups = 2131296579;
  
  public static final int hardware = 2131296580;
  
  public static final int header = 2131296581;
  
  /**
   * The heatmap fields take 2131296582 to 2131296585. liveEtcHeatmap at 2131296641 carries the
   * word but is far outside this block.
   */
  public static final int heatmapCameraText = 2131296582;
  
  public static final int heatmapIsDisplayList = 2131296583;
  
  public static final int heatmapOpacityText = 2131296584;
  
  public static final int heatmapSeekBar = 2131296585;
  
  public static final int hideable = 2131296586;
  
  public static final int home = 2131296587;
  
  public static final int homeAsUp = 2131296588;
  
  public static final int horizontal = 2131296589;
  
  public static final int hour = 2131296590;
  
  public static final int icon = 2131296591;
  
  public static final int icon_frame = 2131296592;
  
  public static final int icon_group = 2131296593;
  
  public static final int icon_only = 2131296594;
  
  public static final int ifRoom = 2131296595;
  
  public static final int image = 2131296596;
  
  /**
   * The inex-prefixed fields fill 2131296597 to 2131296620, 24 values. The device entries
   * (2131296599 to 2131296604) come before the layout entries (2131296605 to 2131296609).
   */
  public static final int inexActionAckButton = 2131296597;
  
  public static final int inexActionAckNewIcon = 2131296598;
  
  public static final int inexDevicIcon = 2131296599;
  
  public static final int inexDeviceFavoriteImage = 2131296600;
  
  public static final int inexDeviceLiveButton = 2131296601;
  
  public static final int inexDevicePlayButton = 2131296602;
  
  public static final int inexDeviceSectionLineImage = 2131296603;
  
  public static final int inexDeviceTitle = 2131296604;
  
  public static final int inexLayoutFavoriteImage = 2131296605;
  
  public static final int inexLayoutIconImage = 2131296606;
  
  public static final int inexLayoutLiveButton = 2131296607;
  
  public static final int inexLayoutPlayButton = 2131296608;
  
  public static final int inexLayoutTitle = 2131296609;
  
  public static final int inexSearchLeftGuidline = 2131296610;
  
  public static final int inexSearchRightGuidline = 2131296611;
  
  public static final int inexServiceSearchEditText = 2131296612;
  
  public static final int inexServiceSearchLayout = 2131296613;
  
  public static final int inexServiceSelectBack = 2131296614;
  
  public static final int inexServiceSelectLiveImage = 2131296615;
  
  public static final int inexServiceSelectLiveText = 2131296616;
  
  public static final int inexServiceSelectPlayImage = 2131296617;
  
  public static final int inexServiceSelectPlayText = 2131296618;
  
  public static final int inexServiceTabLayout = 2131296619;
  
  public static final int inexServiceViewPager = 2131296620;
  
  public static final int info = 2131296621;
  
  public static final int invisible = 2131296622;
  
  public static final int italic = 2131296623;
  
  public static final int item_touch_helper_previous_elevation = 2131296624;
  
  public static final int labeled = 2131296625;
  
  public static final int largeLabel = 2131296626;
  
  public static final int layout_root = 2131296627;
  
  public static final int left = 2131296628;
  
  public static final int light = 2131296629;
  
  public static final int line1 = 2131296630;
  
  public static final int line3 = 2131296631;
  
  public static final int linear = 2131296632;
  
  public static final int listMode = 2131296633;
  
  public static final int listSearchCloseButton = 2131296634;
  
  public static final int listSearchEditText = 2131296635;
  
  public static final int listSearchInputArea = 2131296636;
  
  public static final int listSearchLayout = 2131296637;
  
  public static final int list_item = 2131296638;
  
  /**
   * The liveEtc fields take 2131296639 to 2131296647, nine values. Compared with the playEtc
   * fields, they have a Heatmap entry and MoveToSearch where playEtc has MoveToLive, so the two
   * lists do not line up one to one.
   */
  public static final int liveEtcCapture = 2131296639;
  
  public static final int liveEtcEmergencyCall = 2131296640;
  
  public static final int liveEtcHeatmap = 2131296641;
  
  public static final int liveEtcInformation = 2131296642;
  
  public static final int liveEtcMoveToSearch = 2131296643;
  
  public static final int liveEtcScreenRatio = 2131296644;
  
  public static final int liveEtcSiteImage = 2131296645;
  
  public static final int liveEtcSmartFilter = 2131296646;
  
  public static final int liveEtcVideoRatio = 2131296647;
  
  /**
   * liveTemperatureSensor (2131296648) sits right after the liveEtc block. It is separate from the
   * temperatureSensor fields at 2131297007 to 2131297012.
   */
  public static final int liveTemperatureSensor = 2131296648;
  
  public static final int loadingCancelButton = 2131296649;
  
  public static final int loadingMessageTextView = 2131296650;
  
  public static final int lottie_layer_name = 2131296651;
  
  public static final int masked = 2131296652;
  
  public static final int match_parent = 2131296653;
  
  public static final int mcv_pager = 2131296654;
  
  public static final int media_actions = 2131296655;
  
  public static final int message = 2131296656;
  
  public static final int middle = 2131296657;
  
  public static final int min = 2131296658;
  
  public static final int mini = 2131296659;
  
  public static final int monday = 2131296660;
  
  public static final int month = 2131296661;
  
  public static final int month_grid = 2131296662;
  
  public static final int month_name = 2131296663;
  
  public static final int month_navigation_bar = 2131296664;
  
  public static final int month_navigation_fragment_toggle = 2131296665;
  
  public static final int month_navigation_next = 2131296666;
  
  public static final int month_navigation_previous = 2131296667;
  
  public static final int month_title = 2131296668;
  
  /**
   * The mtrl-prefixed fields fill 2131296669 to 2131296688, 20 values. They sit directly after the
   * month fields (2131296661 to 2131296668).
   */
  public static final int mtrl_calendar_day_selector_frame = 2131296669;
  
  public static final int mtrl_calendar_days_of_week = 2131296670;
  
  public static final int mtrl_calendar_frame = 2131296671;
  
  public static final int mtrl_calendar_main_pane = 2131296672;
  
  public static final int mtrl_calendar_months = 2131296673;
  
  public static final int mtrl_calendar_selection_frame = 2131296674;
  
  public static final int mtrl_calendar_text_input_frame = 2131296675;
  
  public static final int mtrl_calendar_year_selector_frame = 2131296676;
  
  public static final int mtrl_card_checked_layer_id = 2131296677;
  
  public static final int mtrl_child_content_container = 2131296678;
  
  public static final int mtrl_internal_children_alpha_tag = 2131296679;
  
  public static final int mtrl_picker_fullscreen = 2131296680;
  
  public static final int mtrl_picker_header = 2131296681;
  
  public static final int mtrl_picker_header_selection_text = 2131296682;
  
  public static final int mtrl_picker_header_title_and_selection = 2131296683;
  
  public static final int mtrl_picker_header_toggle = 2131296684;
  
  public static final int mtrl_picker_text_input_date = 2131296685;
  
  public static final int mtrl_picker_text_input_range_end = 2131296686;
  
  public static final int mtrl_picker_text_input_range_start = 2131296687;
  
  public static final int mtrl_picker_title_text = 2131296688;
  
  public static final int multiple = 2131296689;
  
  public static final int multiply = 2131296690;
  
  public static final int navigation_header_container = 2131296691;
  
  public static final int never = 2131296692;
  
  public static final int next = 2131296693;
  
  public static final int noScroll = 2131296694;
  
  public static final int none = 2131296695;
  
  public static final int normal = 2131296696;
  
  public static final int notification_background = 2131296697;
  
  public static final int notification_main_column = 2131296698;
  
  public static final int notification_main_column_container = 2131296699;
  
  public static final int off = 2131296700;
  
  public static final int on = 2131296701;
  
  /**
   * options1 to options3 are 2131296702 to 2131296704, so options1 + (n - 1) gives optionsn for n
   * from 1 to 3. optionspicker follows at 2131296705.
   */
  public static final int options1 = 2131296702;
  
  public static final int options2 = 2131296703;
  
  public static final int options3 = 2131296704;
  
  public static final int optionspicker = 2131296705;
  
  /**
   * The osd fields run from 2131296706 to 2131296712, seven values with no gap.
   */
  public static final int osdCameraOption = 2131296706;
  
  public static final int osdCameraStatusImageView = 2131296707;
  
  public static final int osdCameraTime = 2131296708;
  
  public static final int osdCameraTitle = 2131296709;
  
  public static final int osdFrameInfo = 2131296710;
  
  public static final int osdMessage = 2131296711;
  
  public static final int osdProgressBar = 2131296712;
  
  public static final int other_months = 2131296713;
  
  public static final int out_of_range = 2131296714;
  
  public static final int outline = 2131296715;
  
  public static final int outmost_container = 2131296716;
  
  public static final int packed = 2131296717;
  
  public static final int pageRecyclerView = 2131296718;
  
  public static final int parallax = 2131296719;
  
  public static final int parent = 2131296720;
  
  public static final int parentPanel = 2131296721;
  
  public static final int parent_matrix = 2131296722;
  
  public static final int passcodeEditText = 2131296723;
  
  public static final int passcodeTextInputLayout = 2131296724;
  
  public static final int passcodeTitleTextView = 2131296725;
  
  public static final int password_toggle = 2131296726;
  
  public static final int peekHeight = 2131296727;
  
  public static final int percent = 2131296728;
  
  public static final int pin = 2131296729;
  
  /**
   * The playEtc fields take 2131296730 to 2131296737. The distance to the matching liveEtc field
   * is not fixed: Capture is 2131296730 - 2131296639 = 91, while Information is 2131296732 -
   * 2131296642 = 90, because liveEtc has an extra Heatmap entry. Map between the two by name, not
   * by offset.
   */
  public static final int playEtcCapture = 2131296730;
  
  public static final int playEtcEmergencyCall = 2131296731;
  
  public static final int playEtcInformation = 2131296732;
  
  public static final int playEtcMoveToLive = 2131296733;
  
  public static final int playEtcScreenRatio = 2131296734;
  
  public static final int playEtcSiteImage = 2131296735;
  
  public static final int playEtcSmartFilter = 2131296736;
  
  public static final int playEtcVideoRatio = 2131296737;
  
  public static final int previous = 2131296738;
  
  public static final int progressAnimationView = 2131296739;
  
  public static final int progress_circular = 2131296740;
  
  public static final int progress_horizontal = 2131296741;
  
  public static final int pushButton = 2131296742;
  
  public static final int pushDevice = 2131296743;
  
  /**
   * The pushItem fields take 2131296744 to 2131296747. pushButton (2131296742) and pushDevice
   * (2131296743) share the word but sit just before this block.
   */
  public static final int pushItemDateTime = 2131296744;
  
  public static final int pushItemDevice = 2131296745;
  
  public static final int pushItemName = 2131296746;
  
  public static final int pushItemSiteName = 2131296747;
  
  public static final int pushListDelete = 2131296748;
  
  public static final int pushMessageTitleLayout = 2131296749;
  
  public static final int pushRecyclerView = 2131296750;
  
  public static final int radio = 2131296751;
  
  public static final int range = 2131296752;
  
  public static final int rasButtonLayout = 2131296753;
  
  public static final int recycler_view = 2131296754;
  
  public static final int restart = 2131296755;
  
  public static final int reverse = 2131296756;
  
  public static final int right = 2131296757;
  
  public static final int right_icon = 2131296758;
  
  public static final int right_side = 2131296759;
  
  public static final int rounded = 2131296760;
  
  public static final int row_index_key = 2131296761;
  
  public static final int rv_topbar = 2131296762;
  
  public static final int saturday = 2131296763;
  
  public static final int save_non_transition_alpha = 2131296764;
  
  public static final int save_overlay_view = 2131296765;
  
  public static final int scale = 2131296766;
  
  public static final int scanButton = 2131296767;
  
  /**
   * The eight screeArrow fields take 2131296768 to 2131296775 in name order E, N, NE, NW, S, SE,
   * SW, W. This is not the order of going around a circle, so stepping by one does not move to the
   * next neighbouring arrow.
   */
  public static final int screeArrowE = 2131296768;
  
  public static final int screeArrowN = 2131296769;
  
  public static final int screeArrowNE = 2131296770;
  
  public static final int screeArrowNW = 2131296771;
  
  public static final int screeArrowS = 2131296772;
  
  public static final int screeArrowSE = 2131296773;
  
  public static final int screeArrowSW = 2131296774;
  
  public static final int screeArrowW = 2131296775;
  
  public static final int screen = 2131296776;
  
  /**
   * The screen-prefixed fields start here at 2131296777 and run to 2131296870, 94 values. The
   * screeArrow fields and screen (2131296776) fall just below this block, and scroll follows at
   * 2131296871.
   */
  public static final int screenAdditionalTouchLayout = 2131296777;
  
  public static final int screenAlarmButton = 2131296778;
  
  public static final int screenAudioButton = 2131296779;
  
  public static final int screenButtonLayout = 2131296780;
  
  public static final int screenButtonTouchBlockView = 2131296781;
  
  public static final int screenCameraButton = 2131296782;
  
  public static final int screenEventSearchButton = 2131296783;
  
  /**
   * Each *Block field is one above its button: FastForward 2131296784 / 2131296785, First
   * 2131296787 / 2131296788, Last 2131296818 / 2131296819, Next 2131296821 / 2131296822, Play
   * 2131296837 / 2131296838, Prev 2131296841 / 2131296842, Rewind 2131296846 / 2131296847. Adding
   * 1 maps a button to its block for these seven.
   */
  public static final int screenFastForwardButton = 2131296784;
  
  public static final int screenFastForwardButtonBlock = 2131296785;
  
  public static final int screenFastForwardIndicateImage = 2131296786;
  
  public static final int screenFirstButton = 2131296787;
  
  public static final int screenFirstButtonBlock = 2131296788;
  
  public static final int screenFisheyeButton = 2131296789;
  
  public static final int screenFrameLayout = 2131296790;
  
  public static final int screenIconEffectImageView = 2131296791;
  
  /**
   * Each screenInfo *Value field is one above its label field: CamCodec 2131296792 / 2131296793,
   * CamResolution 2131296794 / 2131296795, CamStream 2131296796 / 2131296797, FenConnectionType
   * 2131296802 / 2131296803, NATType 2131296810 / 2131296811.
   */
  public static final int screenInfoCamCodec = 2131296792;
  
  public static final int screenInfoCamCodecValue = 2131296793;
  
  public static final int screenInfoCamResolution = 2131296794;
  
  public static final int screenInfoCamResolutionValue = 2131296795;
  
  public static final int screenInfoCamStream = 2131296796;
  
  public static final int screenInfoCamStreamValue = 2131296797;
  
  public static final int screenInfoCloseButton = 2131296798;
  
  public static final int screenInfoCodecLayout = 2131296799;
  
  public static final int screenInfoConnectType = 2131296800;
  
  public static final int screenInfoContentLayout = 2131296801;
  
  public static final int screenInfoFenConnectionType = 2131296802;
  
  public static final int screenInfoFenConnectionTypeValue = 2131296803;
  
  public static final int screenInfoFenLayout = 2131296804;
  
  public static final int screenInfoFenLayoutGuideLine = 2131296805;
  
  public static final int screenInfoGuideLine = 2131296806;
  
  public static final int screenInfoIndexLayout = 2131296807;
  
  public static final int screenInfoLowDataMode = 2131296808;
  
  public static final int screenInfoMultiLayout = 2131296809;
  
  public static final int screenInfoNATType = 2131296810;
  
  public static final int screenInfoNATTypeValue = 2131296811;
  
  public static final int screenInfoOneLayout = 2131296812;
  
  public static final int screenInfoReceivedData = 2131296813;
  
  public static final int screenInfoResolutionLayout = 2131296814;
  
  public static final int screenInfoStreamLayout = 2131296815;
  
  public static final int screenInfoTitle = 2131296816;
  
  public static final int screenInformationLayout = 2131296817;
  
  public static final int screenLastButton = 2131296818;
  
  public static final int screenLastButtonBlock = 2131296819;
  
  public static final int screenLayoutButton = 2131296820;
  
  public static final int screenNextButton = 2131296821;
  
  public static final int screenNextButtonBlock = 2131296822;
  
  /**
   * The screenPTZ fields fill 2131296823 to 2131296836, 14 values. The In/Out pairs are adjacent
   * (FocusIn 2131296827, FocusOut 2131296828), with In always the lower value.
   */
  public static final int screenPTZArrow = 2131296823;
  
  public static final int screenPTZArrowSet = 2131296824;
  
  public static final int screenPTZButton = 2131296825;
  
  public static final int screenPTZButtonSet = 2131296826;
  
  public static final int screenPTZFocusIn = 2131296827;
  
  public static final int screenPTZFocusOut = 2131296828;
  
  public static final int screenPTZIrisIn = 2131296829;
  
  public static final int screenPTZIrisOut = 2131296830;
  
  public static final int screenPTZLensReset = 2131296831;
  
  public static final int screenPTZOnePush = 2131296832;
  
  public static final int screenPTZPreset = 2131296833;
  
  public static final int screenPTZScrollView = 2131296834;
  
  public static final int screenPTZZoomIn = 2131296835;
  
  public static final int screenPTZZoomOut = 2131296836;
  
  public static final int screenPlayButton = 2131296837;
  
  public static final int screenPlayButtonBlock = 2131296838;
  
  /**
   * screenPlayButtonBlockGroup (2131296839) is two above screenPlayButton. It is the only *Block
   * field here that has a further Group entry.
   */
  public static final int screenPlayButtonBlockGroup = 2131296839;
  
  public static final int screenPlayControlLayout = 2131296840;
  
  public static final int screenPrevButton = 2131296841;
  
  public static final int screenPrevButtonBlock = 2131296842;
  
  public static final int screenPushToTalkButton = 2131296843;
  
  public static final int screenPushToTalkLayout = 2131296844;
  
  public static final int screenPushToTalkNoAudioIn = 2131296845;
  
  public static final int screenRewindButton = 2131296846;
  
  public static final int screenRewindButtonBlock = 2131296847;
  
  public static final int screenRewindIndicateImage = 2131296848;
  
  /**
   * The screenSmartFilter fields take 2131296849 to 2131296860, 12 values. The mode buttons are
   * not adjacent to each other: Auto 2131296849, Brighten 2131296850, Defog 2131296852, with Close
   * between them.
   */
  public static final int screenSmartFilterAutoModeButton = 2131296849;
  
  public static final int screenSmartFilterBrightenModeButton = 2131296850;
  
  public static final int screenSmartFilterClose = 2131296851;
  
  public static final int screenSmartFilterDefogModeButton = 2131296852;
  
  public static final int screenSmartFilterLayout = 2131296853;
  
  public static final int screenSmartFilterModeButton = 2131296854;
  
  public static final int screenSmartFilterModeImage = 2131296855;
  
  public static final int screenSmartFilterModeLayout = 2131296856;
  
  public static final int screenSmartFilterROIIcon = 2131296857;
  
  public static final int screenSmartFilterROILayout = 2131296858;
  
  public static final int screenSmartFilterROIText = 2131296859;
  
  public static final int screenSmartFilterSeekBar = 2131296860;
  
  public static final int screenTimeSearchButton = 2131296861;
  
  public static final int screenTopBackButton = 2131296862;
  
  public static final int screenTopBackLayout = 2131296863;
  
  public static final int screenTopButtonLayout = 2131296864;
  
  public static final int screenTopETCButton = 2131296865;
  
  public static final int screenTopLayout = 2131296866;
  
  public static final int screenTopOSDButton = 2131296867;
  
  public static final int screenTopTitle = 2131296868;
  
  public static final int screenTopTouchBlockView = 2131296869;
  
  public static final int screenTotalFrameInfo = 2131296870;
  
  public static final int scroll = 2131296871;
  
  public static final int scrollIndicatorDown = 2131296872;
  
  public static final int scrollIndicatorUp = 2131296873;
  
  public static final int scrollView = 2131296874;
  
  public static final int scrollable = 2131296875;
  
  /**
   * The search-prefixed fields with underscores fill 2131296876 to 2131296885. They are separate
   * from listSearch (2131296634 to 2131296637) and from the camelCase search fields elsewhere.
   */
  public static final int search_badge = 2131296876;
  
  public static final int search_bar = 2131296877;
  
  public static final int search_button = 2131296878;
  
  public static final int search_close_btn = 2131296879;
  
  public static final int search_edit_frame = 2131296880;
  
  public static final int search_go_btn = 2131296881;
  
  public static final int search_mag_icon = 2131296882;
  
  public static final int search_plate = 2131296883;
  
  public static final int search_src_text = 2131296884;
  
  public static final int search_voice_btn = 2131296885;
  
  public static final int second = 2131296886;
  
  public static final int secondInfoView = 2131296887;
  
  public static final int seekbar = 2131296888;
  
  public static final int seekbar_value = 2131296889;
  
  public static final int select_dialog_listview = 2131296890;
  
  public static final int selected = 2131296891;
  
  /**
   * The syraRa fields take 2131296892 to 2131296898. separator01 follows at 2131296899. The names
   * are used exactly as written, and the detail and site fields with a similar word are elsewhere
   * in the run.
   */
  public static final int syraRaControlButtonLayout = 2131296892;
  
  public static final int syraRaControlLayout = 2131296893;
  
  public static final int syraRaControlLeftGuidLine = 2131296894;
  
  public static final int syraRaControlRightGuidLine = 2131296895;
  
  public static final int syraRaControlSirenOffButton = 2131296896;
  
  public static final int syraRaModeToggleButton = 2131296897;
  
  public static final int syraRaStatusText = 2131296898;
  
  public static final int separator01 = 2131296899;
  
  /**
   * The setting fields fill 2131296900 to 2131296910, 11 values, ending before shortcut at
   * 2131296911.
   */
  public static final int settingButton = 2131296900;
  
  public static final int settingFrameLayout = 2131296901;
  
  public static final int settingLicenseTopLayout = 2131296902;
  
  public static final int settingLicenseWebView = 2131296903;
  
  public static final int settingPasswordFingerprintSwitchLayout = 2131296904;
  
  public static final int settingPasswordLockSwitchLayout = 2131296905;
  
  public static final int settingPasswordResetLayout = 2131296906;
  
  public static final int settingPasswordTopLayout = 2131296907;
  
  public static final int settingToolbar = 2131296908;
  
  public static final int settingTopLayout = 2131296909;
  
  public static final int settingVersionTopLayout = 2131296910;
  
  public static final int shortcut = 2131296911;
  
  public static final int showCustom = 2131296912;
  
  public static final int showHome = 2131296913;
  
  public static final int showTitle = 2131296914;
  
  public static final int sides = 2131296915;
  
  public static final int single = 2131296916;
  
  /**
   * The site-prefixed fields span 2131296917 to 2131296972, 56 values. The siteAdd fields inside
   * them form their own gapless block from 2131296918 to 2131296941.
   */
  public static final int siteAccount = 2131296917;
  
  public static final int siteAddAddressButtonLayout = 2131296918;
  
  public static final int siteAddAddressEditText = 2131296919;
  
  public static final int siteAddAddressInputLayout = 2131296920;
  
  public static final int siteAddFENButtonLayout = 2131296921;
  
  public static final int siteAddFENEditText = 2131296922;
  
  public static final int siteAddFENInputLayout = 2131296923;
  
  /**
   * Within siteAdd, each InputLayout is one above its EditText: Address 2131296919 / 2131296920,
   * FEN 2131296922 / 2131296923, Id 2131296924 / 2131296925, Password 2131296926 / 2131296927,
   * Port 2131296928 / 2131296929, SiteName 2131296935 / 2131296936.
   */
  public static final int siteAddIdEditText = 2131296924;
  
  public static final int siteAddIdInputLayout = 2131296925;
  
  public static final int siteAddPasswordEditText = 2131296926;
  
  public static final int siteAddPasswordInputLayout = 2131296927;
  
  public static final int siteAddPortEditText = 2131296928;
  
  public static final int siteAddPortInputLayout = 2131296929;
  
  public static final int siteAddPushCheckBox = 2131296930;
  
  public static final int siteAddQRButtonLayout = 2131296931;
  
  public static final int siteAddSelectButtonLayout = 2131296932;
  
  public static final int siteAddSelectLayout = 2131296933;
  
  public static final int siteAddSelectTitleTextView = 2131296934;
  
  public static final int siteAddSiteNameEditText = 2131296935;
  
  public static final int siteAddSiteNameInputLayout = 2131296936;
  
  public static final int siteAddTopLayout = 2131296937;
  
  public static final int siteAddViewNextButton = 2131296938;
  
  public static final int siteAddViewPager = 2131296939;
  
  public static final int siteAddViewPreviousButton = 2131296940;
  
  public static final int siteAddiNEXCheckBox = 2131296941;
  
  public static final int siteAddress = 2131296942;
  
  public static final int siteDefaultBottomLine = 2131296943;
  
  public static final int siteDelete = 2131296944;
  
  public static final int siteDetailButton = 2131296945;
  
  /**
   * The four siteEditItem fields are adjacent (2131296946 to 2131296949), so a check on that span
   * matches them alone.
   */
  public static final int siteEditItemHandle = 2131296946;
  
  public static final int siteEditItemImage = 2131296947;
  
  public static final int siteEditItemImagePlaceHolder = 2131296948;
  
  public static final int siteEditItemTitle = 2131296949;
  
  public static final int siteEtcButtonLayout = 2131296950;
  
  public static final int siteFavoriteButton = 2131296951;
  
  public static final int siteImage = 2131296952;
  
  public static final int siteImagePlaceHolder = 2131296953;
  
  public static final int siteListEditTabLayout = 2131296954;
  
  public static final int siteListEditTopLayout = 2131296955;
  
  public static final int siteListEditViewPager = 2131296956;
  
  public static final int siteLiveButton = 2131296957;
  
  public static final int siteNameChange = 2131296958;
  
  public static final int sitePlayButton = 2131296959;
  
  public static final int sitePort = 2131296960;
  
  public static final int siteQRBarcodeView = 2131296961;
  
  public static final int siteQRCloseButton = 2131296962;
  
  public static final int siteQrCameraChangeButton = 2131296963;
  
  public static final int siteRecyclerView = 2131296964;
  
  public static final int siteSectionLine = 2131296965;
  
  public static final int siteSyraraButton = 2131296966;
  
  public static final int siteSyraraStatusTextView = 2131296967;
  
  public static final int siteShortcut = 2131296968;
  
  public static final int siteTFADelete = 2131296969;
  
  public static final int siteTitle = 2131296970;
  
  public static final int siteToolbar = 2131296971;
  
  public static final int siteiNEXConnectButton = 2131296972;
  
  public static final int skipCollapsed = 2131296973;
  
  public static final int slide = 2131296974;
  
  public static final int smallLabel = 2131296975;
  
  public static final int smart = 2131296976;
  
  public static final int snackbar_action = 2131296977;
  
  public static final int snackbar_text = 2131296978;
  
  public static final int snap = 2131296979;
  
  public static final int snapMargins = 2131296980;
  
  public static final int software = 2131296981;
  
  public static final int spacer = 2131296982;
  
  public static final int spinner = 2131296983;
  
  public static final int split_action_bar = 2131296984;
  
  public static final int spread = 2131296985;
  
  public static final int spread_inside = 2131296986;
  
  public static final int src_atop = 2131296987;
  
  public static final int src_in = 2131296988;
  
  public static final int src_over = 2131296989;
  
  public static final int standard = 2131296990;
  
  public static final int start = 2131296991;
  
  public static final int status_bar_latest_event_content = 2131296992;
  
  public static final int stretch = 2131296993;
  
  public static final int submenuarrow = 2131296994;
  
  public static final int submit_area = 2131296995;
  
  public static final int sunday = 2131296996;
  
  public static final int switchWidget = 2131296997;
  
  public static final int tabMode = 2131296998;
  
  /**
   * The tag fields take 2131296999 to 2131297006. The run passes 2131297000 inside this group
   * without any gap.
   */
  public static final int tag_accessibility_actions = 2131296999;
  
  public static final int tag_accessibility_clickable_spans = 2131297000;
  
  public static final int tag_accessibility_heading = 2131297001;
  
  public static final int tag_accessibility_pane_title = 2131297002;
  
  public static final int tag_screen_reader_focusable = 2131297003;
  
  public static final int tag_transition_group = 2131297004;
  
  public static final int tag_unhandled_key_event_manager = 2131297005;
  
  public static final int tag_unhandled_key_listeners = 2131297006;
  
  /**
   * The temperatureSensor fields fill 2131297007 to 2131297012, six values. testButton follows
   * directly at 2131297013.
   */
  public static final int temperatureSensorCloseButton = 2131297007;
  
  public static final int temperatureSensorIndexLayout = 2131297008;
  
  public static final int temperatureSensorInfoLayout = 2131297009;
  
  public static final int temperatureSensorLayout = 2131297010;
  
  public static final int temperatureSensorTitle = 2131297011;
  
  public static final int temperatureSensorValueLayout = 2131297012;
  
  public static final int testButton = 2131297013;
  
  public static final int test_checkbox_android_button_tint = 2131297014;
  
  public static final int test_checkbox_app_button_tint = 2131297015;
  
  public static final int text = 2131297016;
  
  public static final int text2 = 2131297017;
  
  public static final int textEnd = 2131297018;
  
  public static final int textSpacerNoButtons = 2131297019;
  
  public static final int textSpacerNoTitle = 2131297020;
  
  public static final int textStart = 2131297021;
  
  public static final int text_input_end_icon = 2131297022;
  
  public static final int text_input_start_icon = 2131297023;
  
  public static final int textinput_counter = 2131297024;
  
  public static final int textinput_error = 2131297025;
  
  public static final int textinput_helper_text = 2131297026;
  
  public static final int textinput_placeholder = 2131297027;
  
  public static final int textinput_prefix_text = 2131297028;
  
  public static final int textinput_suffix_text = 2131297029;
  
  /**
   * The tfa fields take 2131297030 to 2131297044, 15 values. The DeviceListUpdate fields
   * (2131297031 to 2131297033) come before the DeviceName fields (2131297034 to 2131297036).
   */
  public static final int tfaButton = 2131297030;
  
  public static final int tfaDeviceListUpdateButton = 2131297031;
  
  public static final int tfaDeviceListUpdateLayout = 2131297032;
  
  public static final int tfaDeviceListUpdateText = 2131297033;
  
  public static final int tfaDeviceNameChangeButton = 2131297034;
  
  public static final int tfaDeviceNameLayout = 2131297035;
  
  public static final int tfaDeviceNameText = 2131297036;
  
  public static final int tfaDeviceRecyclerView = 2131297037;
  
  public static final int tfaDeviceTopLayout = 2131297038;
  
  public static final int tfaDeviceTopLayoutBottomBorder = 2131297039;
  
  public static final int tfaEtcButton = 2131297040;
  
  public static final int tfaRegistrationButton = 2131297041;
  
  public static final int tfaSiteNameTextView = 2131297042;
  
  public static final int tfaTopLayout = 2131297043;
  
  public static final int tfaVerificationButton = 2131297044;
  
  public static final int thursday = 2131297045;
  
  public static final int time = 2131297046;
  
  public static final int timepicker = 2131297047;
  
  public static final int title = 2131297048;
  
  public static final int titleAppBarLayout = 2131297049;
  
  public static final int titleBelowButtonLayout = 2131297050;
  
  public static final int titleDividerNoCustom = 2131297051;
  
  public static final int titleImageView = 2131297052;
  
  public static final int titleSiteArrangementButton = 2131297053;
  
  public static final int titleSiteSearchButton = 2131297054;
  
  public static final int titleTextView = 2131297055;
  
  public static final int title_template = 2131297056;
  
  public static final int top = 2131297057;
  
  public static final int topPanel = 2131297058;
  
  public static final int touch_outside = 2131297059;
  
  /**
   * The transition fields fill 2131297060 to 2131297064. tuesday follows at 2131297065.
   */
  public static final int transition_current_scene = 2131297060;
  
  public static final int transition_layout_save = 2131297061;
  
  public static final int transition_position = 2131297062;
  
  public static final int transition_scene_layoutid_cache = 2131297063;
  
  public static final int transition_transform = 2131297064;
  
  public static final int tuesday = 2131297065;
  
  public static final int tvTitle = 2131297066;
  
  public static final int tv_finish = 2131297067;
  
  public static final int unchecked = 2131297068;
  
  public static final int uniform = 2131297069;
  
  public static final int unlabeled = 2131297070;
  
  public static final int up = 2131297071;
  
  public static final int updateAll = 2131297072;
  
  public static final int useLogo = 2131297073;
  
  public static final int versionBackButton = 2131297074;
  
  public static final int vertical = 2131297075;
  
  public static final int view_offset_helper = 2131297076;
  
  public static final int visible = 2131297077;
  
  public static final int visible_removing_fragment_view_tag = 2131297078;
  
  public static final int wednesday = 2131297079;
  
  public static final int week = 2131297080;
  
  public static final int wide = 2131297081;
  
  /**
   * The widget fields span 2131297082 to 2131297096, 15 values. The Top fields (2131297092 to
   * 2131297096) close the block.
   */
  public static final int widgetConfigureRecyclerView = 2131297082;
  
  public static final int widgetConfigureTopLayout = 2131297083;
  
  public static final int widgetLayout = 2131297084;
  
  public static final int widgetListItemView = 2131297085;
  
  public static final int widgetProgressView = 2131297086;
  
  public static final int widgetScreenBottomView = 2131297087;
  
  public static final int widgetScreenView = 2131297088;
  
  public static final int widgetSiteListLayout = 2131297089;
  
  public static final int widgetStatusTextView = 2131297090;
  
  public static final int widgetTimeTextView = 2131297091;
  
  public static final int widgetTopIcon = 2131297092;
  
  public static final int widgetTopLayout = 2131297093;
  
  public static final int widgetTopReset = 2131297094;
  
  public static final int widgetTopSelectCamera = 2131297095;
  
  public static final int widgetTopTextView = 2131297096;
  
  public static final int withText = 2131297097;
  
  public static final int withinBounds = 2131297098;
  
  public static final int wrap = 2131297099;
  
  public static final int wrap_content = 2131297100;
  
  public static final int year = 2131297101;
  
  public static final int zero_corner_chip = 2131297102;
  
  /**
   * The zxing-prefixed fields fill 2131297103 to 2131297115, 13 values, and end the run. They are
   * referred to by these names exactly, including their spelling.
   */
  public static final int zxing_back_button = 2131297103;
  
  public static final int zxing_barcode_scanner = 2131297104;
  
  public static final int zxing_barcode_surface = 2131297105;
  
  public static final int zxing_camera_closed = 2131297106;
  
  public static final int zxing_camera_error = 2131297107;
  
  public static final int zxing_decode = 2131297108;
  
  public static final int zxing_decode_failed = 2131297109;
  
  public static final int zxing_decode_succeeded = 2131297110;
  
  public static final int zxing_possible_result_points = 2131297111;
  
  public static final int zxing_preview_failed = 2131297112;
  
  public static final int zxing_prewiew_size_ready = 2131297113;
  
  public static final int zxing_status_view = 2131297114;
  
  /**
   * This is the highest value at 2131297115, so the next number that keeps the run unbroken would
   * be 2131297116. That is still far below the int limit of 2147483647, so adding fields at the
   * end will not overflow.
   */
  public static final int zxing_viewfinder_view = 2131297115;
}
