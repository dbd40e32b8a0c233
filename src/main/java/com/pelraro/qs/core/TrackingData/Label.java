/*
 * Enumerates interface elements (buttons, text inputs, a swipe, two check boxes and two scanners)
 * and gives each a lowercase string through one large switch in toString. Printing or
 * concatenating a constant yields that string, so toString, not name(), is the identifier seen
 * outside the enum. Several constants share one string, so a printed value cannot always be traced
 * back to a single constant. Every constant has its own case, so the fallback to the declared name
 * is never taken.
 */
package com.pelraro.qs.core.TrackingData;

/**
 * Declaration order fixes ordinal() values; toString does not depend on it, but anything that
 * stores ordinals would shift if constants were inserted or reordered.
 */
public enum Label {
    /**
     * Button-prefixed constants come first, with TextFriend, TextComment and TextSearch mixed in
     * among them rather than placed in the Text group below.
     */
    ButtonLogin,
    ButtonLoginProfile,
    ButtonRegister,
    ButtonCheckItOut,
    ButtonWeibo,
    ButtonWeiboLogIn,
    ButtonWechatLogIn,
    ButtonWeChat,
    ButtonQQ,
    ButtonConfirm,
    ButtonBack,
    ButtonGetNewVerificationMessage,
    ButtonCompleteRegistration,
    ButtonViewPassword,
    ButtonForgetPassword,
    ButtonGetVerificationMessage,
    ButtonSkip,
    ButtonFollow,
    ButtonUnfollow,
    ButtonMenu,
    ButtonMore,
    ButtonHomePage,
    ButtonDiscovery,
    ButtonWish,
    ButtonFriend,
    TextFriend,
    ButtonProfile,
    ButtonProfileSetting,
    ButtonUser,
    ButtonComment,
    TextComment,
    ButtonCommented,
    ButtonPOI,
    ButtonPOIDetail,
    ButtonSearch,
    TextSearch,
    ButtonBanner,
    ButtonPOICategory,
    ButtonPublish,
    ButtonUpLoadPhoto,
    ButtonLike,
    ButtonSortingDistance,
    ButtonFilterArea,
    ButtonSelectArea,
    ButtonShare,
    ButtonBookmark,
    ButtonPhoneCall,
    ButtonOpenMap,
    ButtonFriendShare,
    ButtonCancelShare,
    ButtonSubmitComment,
    ButtonPopularTag,
    ButtonCategory,
    ButtonAddPhoto,
    ButtonAttached,
    ButtonAddTag,
    ButtonAddFriend,
    ButtonSearchTag,
    ButtonDeleteSelectedTag,
    ButtonSelectTag,
    ButtonAddPoi,
    ButtonAddNewTag,
    ButtonSubmitNewTag,
    ButtonInviteFriend,
    ButtonInviteFriendContact,
    ButtonInviteFriendWeixin,
    ButtonSearchFriend,
    ButtonPersonalSetting,
    ButtonFollowing,
    ButtonFan,
    ButtonClearCache,
    Button3G,
    ButtonPushNotification,
    ButtonUpgrade,
    ButtonFeedback,
    ButtonAssociate,
    ButtonAboutUs,
    ButtonPrivacy,
    ButtonLogout,
    ButtonPOIImage,
    ButtonPostImage,
    ButtonGender,
    ButtonNickname,
    ButtonHeadImage,
    ButtonShareWeibo,
    ButtonShareWechat,
    ButtonShareQQ,
    ButtonDeletePost,
    ButtonCancelDeletePost,
    ButtonUpdate,
    ButtonCancel,
    ButtonExtra,
    ButtonSort,
    ButtonPoint,
    ButtonMyPublication,
    ButtonMyNews,
    ButtonMyGrade,
    ButtonCredit,
    ButtonTakePhoto,
    ButtonSelect,
    ButtonUnselect,
    ButtonFilterCity,
    ButtonSelectCity,
    ButtonParticipateInDiscussion,
    ButtonPhoto,
    ButtonViewComment,
    ButtonSeekHelp,
    ButtonProfilePicture,
    ButtonAppVersion,
    ButtonEventApplication,
    ButtonOtherLogin,
    ButtonCountryCode,
    ButtonAudio,
    ButtonQQShare,
    ButtonWeChatShare,
    ButtonFriendZoneShare,
    ButtonWeiboShare,
    ButtonShareCancel,
    ButtonScanFriend,
    ButtonViewTag,
    ButtonArea,
    ButtonAllArea,
    ButtonNearest,
    ButtonDefault,
    ButtonNewPost,
    ButtonDelete,
    ButtonQRCode,
    ButtonCreditsMall,
    ButtonSelectPOI,
    ButtonConfirmDelete,
    ButtonContinuePublish,
    ButtonWeiboPulish,
    ButtonWeChatPulish,
    ButtonInvite,
    ButtonHotissue,
    ButtonGzIssues,
    ButtonComplaint,
    ButtonRecommendTag,
    ButtonHistoricalTag,
    ButtonExistedTag,
    ButtonAllHotIssue,


    /**
     * Text-prefixed constants mostly print without the prefix; for example, TextPassword gives
     * "password" and TextKeyWord gives "key_word".
     */
    TextMobileNo,
    TextVerificationMessage,
    TextPassword,
    TextContent,
    TextTag,
    TextKeyWord,
    TextSearchTag,

    /**
     * The only constant that prints "swipe"; it is distinct from Action.Swipe, whose toString
     * gives "Swipe" with a capital S.
     */
    SwipeAction,

    /**
     * Check-box constants print as "subscription" and "agreement", dropping the CheckBox prefix.
     */
    CheckBoxSubscription,
    CheckBoxAgreement,

    /**
     * Scanner constants; ThirdPartyScanner prints as "3rd_party_scanner", a string that begins
     * with a digit.
     */
    ThirdPartyScanner,
    QsScanner;

    /**
     * Enum.valueOf resolves declared names, not these strings: valueOf("log_in") throws
     * IllegalArgumentException, while valueOf("ButtonLogin") returns ButtonLogin, so mapping a
     * printed string back needs a search over values(). Case order inside the switch is free
     * because each label matches exactly one constant.
     */
    public String toString() {
        switch (this) {
            // Three login-related constants print differently: ButtonLogin gives "log_in",
            // ButtonLoginProfile gives "login", and ButtonProfileSetting, further down, gives
            // "login_profile".
            case ButtonLogin:
                return "log_in";
            case ButtonLoginProfile:
                return "login";
            case ButtonRegister:
                return "register";
            case ButtonCheckItOut:
                return "check_it_out";
            case ButtonWeibo:
                return "weibo";
            case ButtonWeiboLogIn:
                return "weibo_login";
            // The social login buttons print "weibo_login" and "wechat_login", which keeps them
            // apart from the plain "weibo" and "wechat" buttons.
            case ButtonWechatLogIn:
                return "wechat_login";
            case ButtonWeChat:
                return "wechat";
            case ButtonQQ:
                return "qq";
            case ButtonConfirm:
                return "confirm";
            case ButtonBack:
                return "back";
            // Resend and first-time requests stay separate: ButtonGetNewVerificationMessage prints
            // "resend", while ButtonGetVerificationMessage prints "get_verification_message".
            case ButtonGetNewVerificationMessage:
                return "resend";
            case ButtonCompleteRegistration:
                return "complete_registration";
            case ButtonViewPassword:
                return "view_password";
            case ButtonForgetPassword:
                return "forget_password";
            case ButtonGetVerificationMessage:
                return "get_verification_message";
            case ButtonSkip:
                return "skip";
            case ButtonFollow:
                return "follow";
            case ButtonUnfollow:
                return "unfollow";
            case ButtonMenu:
                return "menu";
            case ButtonMore:
                return "more";
            case ButtonHomePage:
                return "homepage";
            case ButtonDiscovery:
                return "discovery";
            case ButtonWish:
                return "wish";
            case ButtonFriend:
                return "friend";
            case ButtonProfile:
                return "profile";
            case ButtonUser:
                return "user";
            // TextComment has no return of its own and falls through to ButtonComment, so both
            // print "comment"; the same stacking makes TextSearch and ButtonSearch both print
            // "search".
            case TextComment:
            case ButtonComment:
                return "comment";
            case ButtonCommented:
                return "commented";
            case ButtonPOI:
                return "poi";
            case ButtonPOIDetail:
                return "poi_detail";
            case TextSearch:
            case ButtonSearch:
                return "search";
            case ButtonBanner:
                return "banner";
            case ButtonPOICategory:
                return "poi_category";
            case ButtonPublish:
                return "publish";
            case ButtonUpLoadPhoto:
                return "upload_photo";
            case ButtonLike:
                return "like";
            case ButtonSortingDistance:
                return "sorting_distance";
            // ButtonSort is declared far below but handled here; it prints "sorting", distinct
            // from ButtonSortingDistance's "sorting_distance".
            case ButtonSort:
                return "sorting";
            case ButtonFilterArea:
                return "filter_area";
            case ButtonSelectArea:
                return "select_area";
            case ButtonShare:
                return "share";
            case ButtonBookmark:
                return "bookmark";
            case ButtonPhoneCall:
                return "phone_call";
            case ButtonOpenMap:
                return "open_map";
            case ButtonFriendShare:
                return "friend_share";
            case ButtonCancelShare:
                return "cancel_share";
            case ButtonSubmitComment:
                return "submit_comment";
            case ButtonPopularTag:
                return "popular_tag";
            case ButtonCategory:
                return "category";
            case ButtonAddPhoto:
                return "add_photo";
            // ButtonAttached prints "photo_attached", so its string does not follow its constant
            // name.
            case ButtonAttached:
                return "photo_attached";
            case ButtonAddTag:
                return "add_tag";
            case ButtonAddPoi:
                return "add_poi";
            case ButtonAddFriend:
                return "add_friend";
            case ButtonSearchTag:
                return "search_tag";
            case ButtonDeleteSelectedTag:
                return "delete_selected_tag";
            case ButtonSelectTag:
                return "select_tag";
            // ButtonAddNewTag and ButtonSubmitNewTag both return "submit_new_tag", so the two
            // constants print identically.
            case ButtonAddNewTag:
                return "submit_new_tag";
            case ButtonSubmitNewTag:
                return "submit_new_tag";
            case ButtonInviteFriend:
                return "invite_friend";
            case ButtonInviteFriendContact:
                return "invite_friend_contact";
            // ButtonInviteFriendWeixin's string uses "wechat", giving "invite_friend_wechat".
            case ButtonInviteFriendWeixin:
                return "invite_friend_wechat";
            case ButtonSearchFriend:
                return "search_friend";
            case ButtonPersonalSetting:
                return "personal_setting";
            case ButtonFollowing:
                return "following";
            case ButtonFan:
                return "fan";
            case ButtonClearCache:
                return "clear_cache";
            // Button3G prints "3g", the only Button string that starts with a digit.
            case Button3G:
                return "3g";
            case ButtonPushNotification:
                return "push_notification";
            case ButtonUpgrade:
                return "upgrade";
            case ButtonFeedback:
                return "feedback";
            case ButtonAssociate:
                return "associate";
            case ButtonAboutUs:
                return "about_us";
            case ButtonPrivacy:
                return "privacy_policy";
            // ButtonLogout gives "log_out", parallel to ButtonLogin's "log_in".
            case ButtonLogout:
                return "log_out";
            case ButtonPOIImage:
                return "poi_image";
            case ButtonPostImage:
                return "post_image";
            case ButtonGender:
                return "gender";
            case ButtonNickname:
                return "nickname";
            // ButtonHeadImage and ButtonProfilePicture both return "profile_picture".
            case ButtonHeadImage:
                return "profile_picture";
            // ButtonShareWeibo prints plain "weibo", the same as ButtonWeibo, and
            // ButtonShareWechat prints "wechat", the same as ButtonWeChat; the separate
            // ButtonWeiboShare and ButtonWeChatShare give "weibo_share" and "wechat_share".
            case ButtonShareWeibo:
                return "weibo";
            case ButtonWeiboPulish:
                return "weibo_pulish";
            case ButtonWeChatPulish:
                return "wechat_pulish";
            case ButtonShareWechat:
                return "wechat";
            // The two QQ share constants differ in word order: ButtonShareQQ gives "share_qq" and
            // ButtonQQShare gives "qq_share".
            case ButtonShareQQ:
                return "share_qq";
            case ButtonDeletePost:
                return "delete_post";
            // Cancel strings: ButtonCancelDeletePost gives "cancel_delete" and ButtonCancelShare
            // gives "cancel_share", while ButtonCancel and ButtonShareCancel both give a bare
            // "cancel".
            case ButtonCancelDeletePost:
                return "cancel_delete";
            case ButtonUpdate:
                return "update";
            case ButtonCancel:
                return "cancel";
            case ButtonExtra:
                return "extra";
            case ButtonPoint:
                return "point";
            case ButtonMyPublication:
                return "my_publication";
            case ButtonMyNews:
                return "my_news";
            case ButtonMyGrade:
                return "my_grade";
            case ButtonCredit:
                return "credit";

            case TextMobileNo:
                return "mobile_no";
            case TextVerificationMessage:
                return "verification_message";
            case TextPassword:
                return "password";
            case TextContent:
                return "content";
            case TextTag:
                return "tag";

            // TextFriend prints "friend_id", which keeps it distinct from ButtonFriend's "friend".
            case TextFriend:
                return "friend_id";

            case CheckBoxSubscription:
                return "subscription";
            case CheckBoxAgreement:
                return "agreement";

            case ButtonTakePhoto:
                return "take_photo";
            case ButtonSelect:
                return "select";
            case ButtonUnselect:
                return "unselect";
            case ButtonFilterCity:
                return "filter_city";
            // ButtonSelectCity prints just "city", unlike ButtonSelectArea's "select_area" and
            // ButtonFilterCity's "filter_city".
            case ButtonSelectCity:
                return "city";
            case ButtonParticipateInDiscussion:
                return "participate_in_discussion";
            case ButtonPhoto:
                return "photo";
            case ButtonViewComment:
                return "view_comment";
            case ButtonSeekHelp:
                return "seek_help";
            case ButtonProfileSetting:
                return "login_profile";
            case ButtonProfilePicture:
                return "profile_picture";
            case ButtonAppVersion:
                return "app_version";
            case ButtonEventApplication:
                return "event_application";
            case SwipeAction:
                return "swipe";
            case ButtonOtherLogin:
                return "other_login";
            case ButtonCountryCode:
                return "country_code";
            case ButtonAudio:
                return "audio";
            case ButtonQQShare:
                return "qq_share";
            case ButtonWeChatShare:
                return "wechat_share";
            case ButtonFriendZoneShare:
                return "friend_zone_share";
            case ButtonWeiboShare:
                return "weibo_share";
            case ButtonShareCancel:
                return "cancel";
            case ButtonScanFriend:
                return "scan_friend";
            case ButtonViewTag:
                return "view_tag";
            case TextKeyWord:
                return "key_word";
            case ButtonArea:
                return "area";
            case ButtonAllArea:
                return "all_area";
            case ButtonNearest:
                return "nearest";
            case ButtonDefault:
                return "default";
            case ButtonNewPost:
                return "new_post";
            case ButtonDelete:
                return "delete";
            case ButtonQRCode:
                return "qr_code";
            case ButtonCreditsMall:
                return "credits_mall";
            case ButtonSelectPOI:
                return "select_poi";
            case ButtonConfirmDelete:
                return "confirm_delete";
            case ButtonContinuePublish:
                return "continue_publish";
            case ButtonInvite:
                return "invite";
            // Three constants share the "hotissue" stem: ButtonHotissue prints "hotissue",
            // ButtonAllHotIssue prints "all_hotissue" and ButtonGzIssues prints "gz_hotissue".
            case ButtonHotissue:
                return "hotissue";
            case ButtonAllHotIssue:
                return "all_hotissue";
            case ButtonGzIssues:
                return "gz_hotissue";
            case ButtonComplaint:
                return "complaint";
            // TextSearchTag returns "search_tag", the same string as ButtonSearchTag above.
            case TextSearchTag:
                return "search_tag";
            case ButtonRecommendTag:
                return "recommend_tag";
            case ButtonHistoricalTag:
                return "historial_tag";
            case ButtonExistedTag:
                return "existed_tag";
            case ThirdPartyScanner:
                return "3rd_party_scanner";
            // QsScanner prints "qs_scanner", the same string that Screen.Scanner returns.
            case QsScanner:
                return "qs_scanner";
            // Every constant has a case above, so this branch runs only for a constant added
            // without one, and then prints its declared name.
            default:
                return super.toString();
        }
    }
}
