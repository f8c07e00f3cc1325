/*
 * Groups the app's fixed constants as nested enums, each of which binds its constants to one
 * String or int value and returns it through a getter. Callers use these values as preference
 * keys, bundle keys, broadcast actions, content types, request codes and notification ids instead
 * of spelling out the literals. Each value field is set only by its enum's constructor, and
 * nothing changes it afterwards. Because the outer class is named Enum, code in this package that
 * writes Enum refers to this class rather than java.lang.Enum.
 */
package com.zaldelix.handigoconcierge.utils;

public class Enum {

    /**
     * Media kind of a banner cover, held as a lowercase word: VIDEO gives "video" and IMAGE gives
     * "image".
     */
    public enum BANNER_COVER{
        IMAGE("image"),
        VIDEO("video");

        private String my_cover;
        BANNER_COVER(String str){ my_cover = str; }
        public String getValue(){ return my_cover; }
    }

    /**
     * Fixed notification ids returned by getValue. The booking reminder uses 9999, which is the
     * same int as REQUEST_CODE.NOTIFICATION_ID_REMINDER_BOOKING, so the two constants compare
     * equal by value.
     */
    public enum NOTIFICATION_ID{
        NOTIFICATION_ID_REMIND_BOOKING(9999),
    NOTIFICATION_ID_REMIND_CHAT(8888);
        private int notification_id;
        NOTIFICATION_ID(int num){ notification_id = num; }
        public int getValue(){ return notification_id; }
    }

    /**
     * Booking states are held as lowercase strings. Mapping a received string back to a constant
     * needs a loop over values() that compares getValue, because valueOf expects the name, such as
     * STATUS_OPEN, and not "open".
     */
    public enum BOOKING_STATUS{
        STATUS_OPEN("open"),
        STATUS_COMPLETE("complete"),
        STATUS_EXPIRE("expire"),
        STATUS_RECEIVE("receive");

        private String booking_status;
        BOOKING_STATUS(String str){ booking_status = str; }
        public String getValue(){ return booking_status; }
    }

    /**
     * Each constant's value repeats its own name, so getValue and name() return the same string
     * here until one of them is changed.
     */
    public enum BROADCAST_RECEIVER{
        UPDATE_HOTEL_MENU("UPDATE_HOTEL_MENU"),
        DATA_HOTEL_MENU("DATA_HOTEL_MENU"),
        UPDATE_NOTIFICATION_LIST("UPDATE_NOTIFICATION_LIST"),
        REFRESH_DATA_HOTEL("REFRESH_DATA_HOTEL"),
        PASS_DATA_REGISTER_PHOTO("PASS_DATA_REGISTER_PHOTO"),
        IMAGE_GALLERY_FULL_SCREEN("IMAGE_GALLERY_FULL_SCREEN"),
        SWITCH_LOGIN_MODE("SWITCH_LOGIN_MODE"),
        SWITCH_ICON_HOTEL("SWITCH_ICON_HOTEL"),
        NOTIFICATION_GUEST_MODE("NOTIFICATION_GUEST_MODE"),
        CHECK_LAST_VERSION("CHECK_LAST_VERSION"),
        BOARDCAST_NO_BADGE("BOARDCAST_NO_BADGE"),
        BOARDCAST_NOTIFICATION_TO_MAIN("BOARDCAST_NOTIFICATION_TO_MAIN"),
        CLEAR_SHAREDPRERENT("CLEAR_SHAREDPRERENT");

        private String update_hotel;
        BROADCAST_RECEIVER(String hotel){ update_hotel = hotel; }
        public String getValue(){ return update_hotel; }
    }

    /**
     * Paging mode for list loads: LOAD_FIRST is 1 and LOAD_MORE is 2. Unlike the other enums, its
     * getter is getStatusLoad and not getValue.
     */
    public enum LOAD_DATA{
        LOAD_FIRST(1),
        LOAD_MORE(2);

        private int load;
        LOAD_DATA(int load_data){ load = load_data; }
        public int getStatusLoad(){ return load; }
    }

    /**
     * Each value repeats the constant's name, for example "CHAT_UNREAD".
     */
    public enum ACTION{
        CHAT_UNREAD("CHAT_UNREAD"),
        NOTIFICATION("NOTIFICATION"),
        UPDATE_BOOKING_ORDER("UPDATE_BOOKING_ORDER");

        private String action;
        ACTION(String action_str){ action = action_str; }
        public String getValue(){ return action; }
    }

    /**
     * Most constants are type tags such as "chat" or "remind_booking".
     * PUSH_NOTIFICATION_MESSAGE_IS_CALLING holds the text "is calling" with a space, and
     * KEY_NOTIFICATION_CHECK_TYPE holds "content_type_notification".
     */
    public enum PUSH_NOTIFICATION{
        KEY_NOTIFICATION_TYPE_FREE_CALL("free_call"),
        KEY_NOTIFICATION_TYPE_CHAT("chat"),
        KEY_NOTIFICATION_TYPE_BOOKING("booking"),
        PUSH_NOTIFICATION_MESSAGE_IS_CALLING("is calling"),
        KEY_NOTIFICATION_TYPE_LOGOUT("logout"),
        KEY_NOTIFICATION_TYPE_REMIND_BOOKING("remind_booking"),
        KEY_NOTIFICATION_CHECK_TYPE("content_type_notification"),
        KEY_NOTIFICATION_TYPE_REMIND_CHAT("remind_chat");

        private String notification_type;
        PUSH_NOTIFICATION(String type){ notification_type = type; }
        public String getValue(){ return notification_type; }
    }

    /**
     * Keys for stored preferences, each value equal to its name. Renaming a constant while keeping
     * its string still reads the old stored entry, but changing the string loses access to data
     * saved under the previous key.
     */
    public enum PREFS_KEY{
        HANDIGO_CONCIERGE_PREFERENCE("HANDIGO_CONCIERGE_PREFERENCE"),
        HANDIGO_CONCIERGE_USER("HANDIGO_CONCIERGE_USER"),
        HANDIGO_CONCIERGE_PREFERENCE_FIREBASE_TOKEN("HANDIGO_CONCIERGE_PREFERENCE_FIREBASE_TOKEN"),
        HANDIGO_CONCIERGE_FIREBASE_TOKEN("HANDIGO_CONCIERGE_FIREBASE_TOKEN"),
        HANDIGO_CONCIERGE_CHECK_REGIS("HANDIGO_CONCIERGE_CHECK_REGIS"),
        APP_LOCALE_LANGUAGE("APP_LOCALE_LANGUAGE"),
        APP_LOCALE_LANGUAGE_ID("APP_LOCALE_LANGUAGE_ID"),
        APP_AUTO_TRANSLATE("APP_AUTO_TRANSLATE"),
        APP_NOTIFICATION("APP_NOTIFICATION"),
        APP_NOTIFICATION_REMIND_BOOKING("APP_NOTIFICATION_REMIND_BOOKING"),
        HANDIGO_CONCIERGE_FIREBASE_NOTIFICATION_UNREAD("HANDIGO_CONCIERGE_FIREBASE_NOTIFICATION_UNREAD"),
        HANDIGO_CONCIERGE_FIREBASE_CHAT_UNREAD("HANDIGO_CONCIERGE_FIREBASE_CHAT_UNREAD"),
        HANDIGO_CONCIERGE_FIREBASE_FREE_CALL_ADMIN_UNIQUE_KEYS("HANDIGO_CONCIERGE_FIREBASE_FREE_CALL_ADMIN_UNIQUE_KEYS"),
        LAST_VERSION("LAST_VERSION"),
        LOGIN_SUCCESS("LOGIN_SUCCESS"),
        LOGIN_APP("LOGIN_APP");
        private String prefs_key;
        PREFS_KEY(String key){ prefs_key = key; }
        public String getValue(){ return prefs_key; }
    }

    /**
     * Bundle key values differ from the names and mix styles: KEY_REGIS_FREE_CALL is
     * "regisFreeCall", while KEY_BOOK_TYPE is "booking_order_type". Sender and receiver must
     * therefore use the same constant.
     */
    public enum BUNDLE_KEY{
        KEY_KEY("key"),
        KEY_ROOM_NO("room_no"),
        KEY_BUS_ACTION("bus_action"),
        KEY_CHAT_UNREAD("chat_unread"),
        KEY_TOTAL_BOOKING("total_booking"),
        KEY_REGIS_FREE_CALL("regisFreeCall"),
        KEY_ROOM("room"),
        KEY_BOOK_TYPE("booking_order_type"),
        KEY_BOOK_ORDER("booking_order");
        private String bundle_key;
        BUNDLE_KEY(String str){ bundle_key = str; }
        public String getValue(){ return bundle_key; }
    }

    public enum CURRENT_FRAGMENT{
        FRAGMENT_CHATLIST("FRAGMENT_CHATLIST"),
        FRAGMENT_NOTIFICATION_BOOK("FRAGMENT_NOTIFICATION_BOOK"),
        FRAGMENT_SETTING("FRAGMENT_SETTING");
        private String my_current_fragment;
        CURRENT_FRAGMENT(String my_fragment){ my_current_fragment = my_fragment; }
        public String getValue(){ return my_current_fragment; }
    }

    public enum CONTENT_TYPE{

        KEY_INFO("info"),
        KEY_RESTAURANT("restaurant"),
        KEY_DINING("dining"),
        KEY_SPA("spa"),
        KEY_ITEM("item"),
        /**
         * KEY_SERVICE maps to "housekeeping" and KEY_CALLCENTER to "operator", so a value cannot
         * be inferred from its constant's name.
         */
        KEY_SERVICE("housekeeping"),
        KEY_SOUVENIR("souvenir"),
        KEY_ACTIVITIES("activity"),
        KEY_ALL("all"),
        KEY_CALLCENTER("operator");

        private String content_type;
        CONTENT_TYPE(String type){ content_type = type; }
        public String getValue(){ return content_type; }
    }

    public enum CHAT_TYPE{
        KEY_FREECALL("freecall"),
        KEY_TEXT("text"),
        KEY_CHAT_TYPE_FILE("file"),
        KEY_CHAT_TYPE_IMAGE("image");

        private String chat_type;
        CHAT_TYPE(String type){chat_type = type;}
        public String getValue(){ return chat_type; }
    }

    /**
     * ZH holds "zh-cn" and not plain "zh". The last two constants hold strings that are not
     * language codes, so a loop over values() would return them along with the codes.
     */
    public enum LANG{
        EN("en"),
        TH("th"),
        ZH("zh-cn"),
        APP_LANGUAGE_NAME("zh-APP_LANGUAGE_NAME"),
        APP_LANGUAGE_IMG("APP_LANGUAGE_IMG");

        private String lang;
        LANG(String str){lang=str;}
        public String getValue(){return lang;}
    }

    /**
     * Every code fits in 16 bits, the largest being 20002, which FragmentActivity requires when a
     * request starts from a fragment.
     */
    public enum REQUEST_CODE{
        CODE_MENU(1001),
        CODE_IMAGE_CAPTURE(7001),
        CODE_QR_CODE(8001),
        REQUEST_CODE_ASK_LOCATION_PERMISSIONS(20001),
        REQUEST_CODE_ASK_WRITE_STORAGE(20002),
        CODE_FREECALL(9001),
        CODE_FREECALL_LOGOUT(9002),
        NOTIFICATION_ID_REMINDER_BOOKING(9999);


        private int request_code;
        REQUEST_CODE(int code){
            request_code = code;
        }
        public int getValue(){ return request_code; }
    }

    /**
     * The single custom result code is 3, which differs from Activity.RESULT_OK (-1),
     * RESULT_CANCELED (0) and RESULT_FIRST_USER (1).
     */
    public enum RESULT_CODE{
        RESULT_BACK(3);

        private int result_code;
        RESULT_CODE(int result){
            result_code = result;
        }
        public int getValue(){ return result_code; }
    }


}
