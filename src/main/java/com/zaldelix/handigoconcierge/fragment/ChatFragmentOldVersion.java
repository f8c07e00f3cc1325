/*
 * Runs a staff-side chat screen for one room, backed by Firebase nodes under a hotel key and the
 * room key taken from the hosting activity's intent extras. initFragment builds the status
 * listener, then initChatList reads the chat node once before creating ChatAdapter and attaching
 * that listener to the status node. Incoming guest messages are either marked read at once or
 * queued in vDBRefChatUnread until setChatting(true), which onResume calls, flushes them. Sending
 * can pass through a language-detect call and a translate call before sendChat pushes a Chat,
 * updates the shared ChatStatus and requests a push notification. Free calls go through
 * LoginActivity and then PlaceCallActivity, and a cancelled call is pushed back into the chat as
 * an entry.
 */
package com.zaldelix.handigoconcierge.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.module.api.OnAPICallListener;
import com.module.fragment.LFIREFragment;
import com.module.model.BaseModel;
import com.module.model.Chat;
import com.module.model.ChatStatus;
import com.module.model.HotelAdminUser;
import com.module.model.PushNotification;
import com.module.model.Resp;
import com.module.model.TranslateSend;
import com.module.model.TranslateText;
import com.module.model.TranslatedLanguage;
import com.module.utils.Utils;
import com.zaldelix.handigo_module.sinch.LoginActivity;
import com.zaldelix.handigo_module.sinch.PlaceCallActivity;
import com.zaldelix.handigoconcierge.R;
import com.zaldelix.handigoconcierge.adapter.ChatAdapter;
import com.zaldelix.handigoconcierge.conf.SingletonHandigo;
import com.zaldelix.handigoconcierge.utils.Enum;
import com.zaldelix.handigoconcierge.utils.HandigoTools;
import com.zaldelix.handigoconcierge.utils.Shared;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import retrofit2.Call;

/**
 * Chat screen fragment; it also serves as the click listener for the send button, the
 * incoming-message banner and the call frame, with onClick telling them apart by view id.
 */
public class ChatFragmentOldVersion extends LFIREFragment implements View.OnClickListener {

    /**
     * Middle segment of every Firebase path built here, between the hotel part and the room key.
     */
    private final String REF_CHAT_LIST = "chat_list";
    /**
     * Set in initChatList, for example a hotel app key "abc" and room key "r1" give
     * "hotel_id:abc/chat_list/r1/chat"; PATH_STATUS is the same path ending in "/status".
     */
    private String PATH_CHAT;
    private String PATH_STATUS;

    private Bundle mBundle;
    private HotelAdminUser mHotelAdminUser;
    private ChatStatus mChatStatus;

    private ChatAdapter mChatAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mChatRecyclerView;
    /**
     * True from onPause until the next onResume; it decides the admin-chatting flag in status
     * snapshots and, before any status exists, whether incoming messages get queued.
     */
    private boolean isPaused;

    private ProgressBar loadingProgress;
    private TextView tvComing;
    private FrameLayout frameCall;

    /**
     * Becomes true after the first existing status snapshot has been written back, so later
     * snapshots only refresh the local copy.
     */
    private boolean isFlagChatting;
    /**
     * Lowest adapter position of an unread guest message seen so far; starting at
     * Integer.MAX_VALUE lets the first unread message always win.
     */
    private int mUnreadPosition = Integer.MAX_VALUE;
    /**
     * Unread count for this room taken from the singleton map, used to scroll back to the first
     * unread message; onPause sets it to 0 so the jump happens only once.
     */
    private int mUnreadNoti = 0;
    private EditText editMessage;
    private String mLanguageString;

    @Override
    protected void eventBus(Bundle savedInstanceState) {

    }

    /**
     * Finishes the hosting activity when a local broadcast with action "finishChatFragment"
     * arrives; registered in onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver mBroadcastFinish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getActivity().finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is paired with the unregister call in onDestroy, so the receiver lives
        // exactly as long as the fragment.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastFinish, new IntentFilter("finishChatFragment"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_fragment, container, false);
        return view;
    }

    @Override
    protected void initFragment() {

        mHotelAdminUser = Shared.getUser(getActivity());
        mBundle = getActivity().getIntent().getExtras();
        frameCall = (FrameLayout) findViewById(R.id.frame_call);

        // The call frame is shown only when the stored user has free calls enabled.
        if (mHotelAdminUser.isStaffFreeCallEnable()) {
            frameCall.setVisibility(View.VISIBLE);
        } else {
            frameCall.setVisibility(View.GONE);
        }

        // Looks the room number up in the singleton's unread map, for example {"101": 3} with room
        // "101" gives 3; a missing map or missing room gives 0.
        if (SingletonHandigo.getInstance().getChatUnreadCount() == null) {
            mUnreadNoti = 0;
        } else {
            HashMap<String, Integer> mapUnreadNoti = SingletonHandigo.getInstance().getChatUnreadCount();
            if (mapUnreadNoti.get(mBundle.getString(Enum.BUNDLE_KEY.KEY_ROOM_NO.getValue())) != null) {
                mUnreadNoti = mapUnreadNoti.get(mBundle.getString(Enum.BUNDLE_KEY.KEY_ROOM_NO.getValue()));
            } else {
                mUnreadNoti = 0;
            }
        }

        loadingProgress = (ProgressBar) findViewById(R.id.progressbar);
        loadingProgress.setIndeterminate(true);
        loadingProgress.setVisibility(ProgressBar.VISIBLE);

        initToolbar();

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps the newest messages at the bottom and the list anchored
        // there.
        mLinearLayoutManager.setStackFromEnd(true);

        mChatRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_chat);
        mChatRecyclerView.setLayoutManager(mLinearLayoutManager);
        mChatRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Once the last item is on screen the banner is no longer needed, for example with
                // 10 items a last visible position of 9 hides it.
                if (mLinearLayoutManager.findLastVisibleItemPosition() >= mChatAdapter.getItemCount() - 1) {
                    if (tvComing.getVisibility() == View.VISIBLE) {
                        tvComing.setVisibility(View.GONE);
                    }
                }
            }
        });
        mChatRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("posz-1", mLinearLayoutManager.findLastCompletelyVisibleItemPosition() + "");
                // Returning false leaves the touch unconsumed, so the list still scrolls while the
                // keyboard is closed.
                Utils.hideSoftInputWindow(getActivity());
                return false;
            }
        });

        // Must come before initChatList, which attaches mListenerStatus to the status node and
        // would otherwise receive a null listener.
        watchChatListenerStatus();
        initChatList();

        findViewById(R.id.btn_send_message).setOnClickListener(this);
        editMessage = (EditText) findViewById(R.id.edit_text_message);
        tvComing = (TextView) findViewById(R.id.tv_incoming);
        tvComing.setOnClickListener(this);
        frameCall.setOnClickListener(this);

        // Records this room's key in the singleton as the current ref code.
        SingletonHandigo.getInstance().setCurrentRefCode(mBundle.getString(Enum.BUNDLE_KEY.KEY_KEY.getValue()));

    }

    /**
     * Kept as a field so onDestroy can detach the same instance it attached.
     */
    private ValueEventListener mListenerStatus;

    /**
     * Only builds the status listener; initChatList attaches it and onDestroy removes it.
     */
    private void watchChatListenerStatus() {
        mListenerStatus = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Snapshots can arrive after the fragment has been detached, when getActivity and
                // the views are no longer usable.
                if (!isAdded()) {
                    return;
                }
                if (dataSnapshot.exists()) {
                    mChatStatus = dataSnapshot.getValue(ChatStatus.class);
                    // The local copy always clears the admin unread count and reports the admin as
                    // chatting unless the fragment is paused.
                    mChatStatus.setUnread_admin_count(0);
                    mChatStatus.setIs_admin_chatting(!isPaused);

                    if (!isFlagChatting) {
                        updateDatabase(PATH_STATUS, mChatStatus);
                        isFlagChatting = true;
                    }

                    // Deserializes the snapshot a second time to read the offline flag; an offline
                    // room ends the activity with a toast.
                    if (dataSnapshot.getValue(ChatStatus.class).getIs_offline()) {
                        Toast.makeText(getActivity(), " This room is offline, cannot type message.", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }

                } else {
                    // No status node yet: a fresh status with both unread counts at 0, the admin
                    // chatting and the user not chatting is built and handed to updateDatabase for
                    // PATH_STATUS.
                    if (mChatStatus == null) {
                        mChatStatus = new ChatStatus();
                    }
                    mChatStatus.setIs_admin_chatting(true);
                    mChatStatus.setIs_user_chatting(false);
                    mChatStatus.setUnread_admin_count(0);
                    mChatStatus.setUnread_user_count(0);
                    mChatStatus.setRoom_no(mBundle.getString(Enum.BUNDLE_KEY.KEY_ROOM_NO.getValue()));
                    updateDatabase(PATH_STATUS, mChatStatus);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

    }

    /**
     * Close icon hides the keyboard and finishes the activity; the title is the chat_tile string,
     * a space and the room number.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftInputWindow(getActivity());
                getActivity().finish();
            }
        });
        final TextView textViewPersonName = (TextView) toolbar.findViewById(R.id.tv_chat_with);
        textViewPersonName.setText(getString(R.string.chat_tile) + " " + mBundle.getString(Enum.BUNDLE_KEY.KEY_ROOM_NO.getValue()));
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // Marks the admin present and flushes queued unread refs; this does nothing until the
        // first status has been received.
        setChatting(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        setChatting(false);
        // Clearing the count stops the scroll-to-first-unread jump from repeating when later
        // messages arrive.
        mUnreadNoti = 0;
    }

    /**
     * Builds both paths, reads the chat node once and only then creates the adapter, and finally
     * attaches the live status listener.
     */
    private void initChatList() {
        PATH_CHAT = "hotel_id:" + mHotelAdminUser.getHotelAppKey() + "/" + REF_CHAT_LIST + "/" + mBundle.getString(Enum.BUNDLE_KEY.KEY_KEY.getValue()) + "/chat";
        PATH_STATUS = "hotel_id:" + mHotelAdminUser.getHotelAppKey() + "/" + REF_CHAT_LIST + "/" + mBundle.getString(Enum.BUNDLE_KEY.KEY_KEY.getValue()) + "/status";
        getDatabaseRef().child(PATH_CHAT).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!isAdded()) {
                    return;
                }
                if (!dataSnapshot.exists()) {
                    // With an empty chat no insertion will arrive to hide the progress bar, so it
                    // is hidden here; otherwise the adapter observer hides it.
                    loadingProgress.setVisibility(ProgressBar.GONE);
                }
                initRecyclerView();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        getDatabaseRef().child(PATH_STATUS).addValueEventListener(mListenerStatus);
    }

    /**
     * Runs only once a status exists and the room key is non-empty; it zeroes the admin unread
     * count, sets the admin-chatting flag and hands the status to updateDatabase.
     */
    private void setChatting(boolean isChatting) {
        if (mChatStatus != null && !mBundle.getString(Enum.BUNDLE_KEY.KEY_KEY.getValue()).equals("")) {
            mChatStatus.setUnread_admin_count(0);
            mChatStatus.setIs_admin_chatting(isChatting);
            updateDatabase(PATH_STATUS, mChatStatus);
            // On becoming present, every queued message ref gets is_read set to true and the queue
            // is emptied so each ref is updated once.
            if (isChatting) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("is_read", true);
                for (int i = 0; i < vDBRefChatUnread.size(); i++) {
                    vDBRefChatUnread.get(i).updateChildren(map);
                }
                vDBRefChatUnread.clear();
            }
        }
    }

    /**
     * Refs of guest messages that arrived while the admin was away, filled by the adapter observer
     * and drained by setChatting(true).
     */
    private Vector<DatabaseReference> vDBRefChatUnread = new Vector<>();

    private void initRecyclerView() {
        // Keeps the chat node cached locally while the adapter is alive; onDestroy turns this off
        // again.
        getDatabaseRef().child(PATH_CHAT).keepSynced(true);
        // The adapter follows PATH_CHAT itself; each message it appends reaches the observer below.
        mChatAdapter = new ChatAdapter(getActivity(), getDatabaseRef().child(PATH_CHAT));

        // Decides scrolling, the incoming banner and read marking for each insertion; only the
        // item at positionStart is inspected, even when itemCount is greater than one.
        mChatAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(final int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int chatLenght = mChatAdapter.getItemCount();
                int lastCompletelyVisibleItemPosition = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
                final Chat chatObject = mChatAdapter.getItem(positionStart);
                // Guest messages have is_admin false; the admin's own messages simply scroll into
                // view in the final else branch.
                if (!chatObject.getIs_admin()) {
                    //there haven't visible item
                    if (lastCompletelyVisibleItemPosition == RecyclerView.NO_POSITION) {
                        if (!chatObject.getIs_read()) {

                            if (mUnreadNoti != 0) {
                                // Jumps to the first of the unread messages with a 20-pixel
                                // offset, for example positionStart 12 and mUnreadNoti 3 give
                                // position 10, the first of positions 10, 11 and 12.
                                mLinearLayoutManager.scrollToPositionWithOffset((positionStart - mUnreadNoti) + 1, 20);
                            }

                        } else {
                            mChatRecyclerView.scrollToPosition(positionStart);
                        }

                        //an item is visible: show the incoming banner unless the new message directly follows it
                    } else {
                        // Auto-scroll happens only when the new message is the last item and
                        // directly follows the last fully visible one, for example 20 items, new
                        // item at 19, last fully visible 18; with last fully visible 15 the banner
                        // is shown instead.
                        if (positionStart < (chatLenght - 1) || lastCompletelyVisibleItemPosition != (positionStart - 1)) {
                            showIncomingMsgUI(chatObject);
                        } else {
                            if (!chatObject.getIs_read()) {

                                if (mUnreadNoti != 0) {
                                    mLinearLayoutManager.scrollToPositionWithOffset((positionStart - mUnreadNoti) + 1, 20);
                                }

                            } else {
                                mChatRecyclerView.scrollToPosition(positionStart);
                            }
                        }
                    }
                    if (!chatObject.getIs_read()) {
                        // Flags the earliest unread guest message as the start of the unread
                        // block, for example unread arrivals at 7 then 5 flag both, while a later
                        // 9 is not flagged.
                        if (mUnreadPosition > positionStart) {
                            mUnreadPosition = positionStart;
                            chatObject.setChat_startUnread(true);
                        }
                        // While the admin is away, the message ref is queued for setChatting(true)
                        // to mark read. The early return also skips hiding the progress bar at the
                        // end of this callback. Before the first status snapshot, the admin is
                        // away only while paused, as the status listener decides.
                        if (mChatStatus == null ? isPaused : !mChatStatus.getIs_admin_chatting()) {
                            vDBRefChatUnread.add(mChatAdapter.getRef(positionStart));
                            return;
                        } else {
                            // The admin is present, so the message is marked read straight away
                            // through its own ref.
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("is_read", true);
                            mChatAdapter.getRef(positionStart).updateChildren(map);
                        }
                    }
                } else {
                    mChatRecyclerView.scrollToPosition(positionStart);
                }
                // Reached after the first insertion that is not queued, which ends the initial
                // loading state.
                loadingProgress.setVisibility(ProgressBar.GONE);
            }
        });
        mChatRecyclerView.setAdapter(mChatAdapter);
    }

    /**
     * Shows the banner as room number, " : " and message text; a NullPointerException while
     * building it hides the banner again.
     */
    private void showIncomingMsgUI(Chat chat) {
        tvComing.setVisibility(View.VISIBLE);
        try {
            tvComing.setText(mBundle.getString(Enum.BUNDLE_KEY.KEY_ROOM_NO.getValue()) + " : " + chat.getChat());
        } catch (NullPointerException e) {
            tvComing.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * strChat is the text stored as the chat and mUserText the original typed text, kept in
     * chat_original only when auto-translate is on; mChatStatus must be non-null, which onClick
     * checks before any send path.
     */
    private void sendChat(final String strChat, String mUserText) {

        Chat c = new Chat();
        c.setChat(strChat);
        c.setIs_admin(true);
        // The message counts as read only if the guest was chatting at the moment of sending.
        c.setIs_read(mChatStatus.getIs_user_chatting());
        c.setType(Enum.CHAT_TYPE.KEY_TEXT.getValue());

        if (Shared.getIsAutoTranslate(getContext())) {
            c.setChat_original(mUserText);
        }
        pushDatabase(PATH_CHAT, c, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    Toast.makeText(getActivity(), "databaseError", Toast.LENGTH_SHORT).show();
                } else {
                    // After a successful push, the guest unread count rises only when the guest is
                    // not chatting, then the status is written as a map with an update timestamp
                    // and a chat push notification follows.
                    if (!mChatStatus.getIs_user_chatting()) {
                        mChatStatus.setUnread_user_count(mChatStatus.getUnread_user_count() + 1);
                    }
                    mChatStatus.setLatest_chat(strChat);
                    mChatStatus.setUnread_admin_count(0);
                    mChatStatus.setIs_admin_chatting(true);
                    updateDatabase(PATH_STATUS, mChatStatus.toMapWithUpdateTimestamp());
                    setPushNotification(strChat);
                }
            }
        });

        ((EditText) findViewById(R.id.edit_text_message)).setText("");
    }

    /**
     * Sends the message text as a chat-type push notification to this room.
     */
    private void setPushNotification(String mMessage) {
        setPushNotificationApi(mMessage, Enum.PUSH_NOTIFICATION.KEY_NOTIFICATION_TYPE_CHAT.getValue());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_incoming:
                mLinearLayoutManager.scrollToPosition(mChatAdapter.getItemCount() - 1);
                break;
            case R.id.btn_send_message:
                // A text that is empty or only whitespace is rejected with a toast; trimming
                // already covers the empty case.
                if (editMessage.getText().toString().trim().length() == 0 || editMessage.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getContext().getString(R.string.chat_enter_ms), Toast.LENGTH_SHORT).show();
                } else {
                    // Nothing is sent before the room's status has arrived; the text stays in the
                    // box.
                    if (mChatStatus == null) {
                        break;
                    }
                    if (HandigoTools.isInternet(getActivity())) {
                        if (Shared.getIsAutoTranslate(getContext())) {
                            // With auto-translate on, the language is detected from
                            // ChatAdapter.mUserText and the typed text is translated into that
                            // language before sending.
                            getCodeLanguage(ChatAdapter.mUserText, editMessage.getText().toString().trim());
                        } else {
                            sendChat(editMessage.getText().toString().trim(), null);

                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.label_check_internet, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.frame_call:
                // A "calling" push notification goes to the room first, then the free-call login
                // flow starts with the staff email.
                setPushNotificationApi(Enum.PUSH_NOTIFICATION.PUSH_NOTIFICATION_MESSAGE_IS_CALLING.getValue(), Enum.PUSH_NOTIFICATION.KEY_NOTIFICATION_TYPE_FREE_CALL.getValue());
                freeCall(mHotelAdminUser.getEmail());
                break;
        }
    }

    /**
     * Targets a single ref code, this room's key, with the hotel name as title and the stored
     * user's token; success and failure are only logged.
     */
    public void setPushNotificationApi(String mMessage, String mType) {
        PushNotification.DataRef mDataRef = new PushNotification.DataRef();
        mDataRef.setContentType(mType);

        ArrayList<String> arrString = new ArrayList<>();
        arrString.add(mBundle.getString(Enum.BUNDLE_KEY.KEY_KEY.getValue()));

        PushNotification pn = new PushNotification();
        pn.setMessage(mMessage);
        pn.setTitle(Shared.getUser(getActivity()).getHotelName());
        pn.setDataRef(mDataRef);
        pn.setRefCode(arrString);

        callAPIBaseModel(initAPI().pushNotification(Shared.getUser(getActivity()).getToken(), pn), new OnAPICallListener<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, BaseModel model) {
                Log.e("pushNoti_Success", model.getMessage());
            }

            @Override
            public void onFailure(int statusCode, String msg, String parsingError) {
                Log.e("pushNoti_Fail", msg + "|" + parsingError + "|" + statusCode);
            }
        });
    }

    /**
     * Same detect-then-translate chain as the private overload, but the translated text goes to
     * the listener instead of being sent, and a detection failure is ignored; it also clears the
     * message box.
     */
    public void getCodeLanguage(String message, final String sendingMessage, final ChatAdapter.OnTranslatorListener listener) {
        Log.d("MessageLanguage", message);
        editMessage.setText("");
        JsonObject mJsonObject = new JsonObject();
        mJsonObject.addProperty("message", message);
        // Reset before the call so a failed detection leaves an empty code rather than the
        // previous one.
        mLanguageString = "";
        callAPI(initTranslateAPI().getCodeLanguage(mJsonObject), new OnAPICallListener<Resp<TranslatedLanguage>>() {
            @Override
            public void onResponse(Call<Resp<TranslatedLanguage>> call, Resp<TranslatedLanguage> model) {
                Log.d("MessageLanguage-Get", new Gson().toJson(model.getData()));
                mLanguageString = model.getData().getCode();
                final TranslateSend mTranslateSend = new TranslateSend();
                mTranslateSend.setMessage(sendingMessage);
                mTranslateSend.setLang(model.getData().getCode());
                getTranslation(mTranslateSend, listener);
            }

            @Override
            public void onFailure(int statusCode, String msg, String parsingError) {
            }
        });
    }

    /**
     * Detects the language of message, then asks the translate API to render sendingMessage in
     * that language, ending in sendChat through getTranslation.
     */
    private void getCodeLanguage(String message, final String sendingMessage) {
        Log.d("MessageLanguage", message);
        editMessage.setText("");
        JsonObject mJsonObject = new JsonObject();
        mJsonObject.addProperty("message", message);
        mLanguageString = "";
        callAPI(initTranslateAPI().getCodeLanguage(mJsonObject), new OnAPICallListener<Resp<TranslatedLanguage>>() {
            @Override
            public void onResponse(Call<Resp<TranslatedLanguage>> call, Resp<TranslatedLanguage> model) {
                Log.d("MessageLanguage-Get", new Gson().toJson(model.getData()));
                // Stores the detected code and passes it on as the target language of the
                // translation request.
                mLanguageString = model.getData().getCode();
                final TranslateSend mTranslateSend = new TranslateSend();
                mTranslateSend.setMessage(sendingMessage);
                mTranslateSend.setLang(model.getData().getCode());
                getTranslation(mTranslateSend);
            }

            @Override
            public void onFailure(int statusCode, String msg, String parsingError) {
                // The box was cleared above; the typed text goes back so it can be sent again.
                editMessage.setText(sendingMessage);
                Toast.makeText(getActivity(), "get code : " + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * On success sends the translated text along with the original typed text; on failure the
     * original text goes back into the box with a toast.
     */
    private void getTranslation(final TranslateSend mTranslateSend) {
        callAPI(initTranslateAPI().translate(mTranslateSend), new OnAPICallListener<Resp<TranslateText>>() {
            @Override
            public void onResponse(Call<Resp<TranslateText>> call, Resp<TranslateText> model) {
                sendChat(model.getData().getMessage(), mTranslateSend.getMessage());
            }

            @Override
            public void onFailure(int statusCode, String msg, String parsingError) {
                editMessage.setText(mTranslateSend.getMessage());
                Toast.makeText(getActivity(), "get translate : " + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the translated text through the listener; a failure is only logged, so the listener
     * is never called.
     */
    public void getTranslation(final TranslateSend mTranslateSend, final ChatAdapter.OnTranslatorListener listener) {
        Log.d("Translate", "" + new Gson().toJson(mTranslateSend));
        callAPI(initTranslateAPI().translate(mTranslateSend), new OnAPICallListener<Resp<TranslateText>>() {
            @Override
            public void onResponse(Call<Resp<TranslateText>> call, Resp<TranslateText> model) {
                Log.d("Translate", "" + new Gson().toJson(model.getData()));
                listener.OnTranslatorListener(model.getData().getMessage());
            }

            @Override
            public void onFailure(int statusCode, String msg, String parsingError) {
                Log.d("Translate", "Error" + msg);
            }
        });
    }

    /**
     * Both this login step and the later PlaceCallActivity use the CODE_FREECALL request code, so
     * onActivityResult handles the two steps in one branch.
     */
    public void freeCall(String mEmailUser) {
        Intent mIntent = new Intent(getActivity(), LoginActivity.class);
        mIntent.putExtra(Enum.BUNDLE_KEY.KEY_REGIS_FREE_CALL.getValue(), mEmailUser);
        startActivityForResult(mIntent, Enum.REQUEST_CODE.CODE_FREECALL.getValue());
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intentData) {
        super.onActivityResult(requestCode, resultCode, intentData);
        // RESULT_OK from the login step starts the call screen; the room key travels under bundle
        // key "0" and the room number under "hotelName".
        if (requestCode == Enum.REQUEST_CODE.CODE_FREECALL.getValue()) {
            if (resultCode == Activity.RESULT_OK) {
                String mKeyRefCode = mBundle.getString(Enum.BUNDLE_KEY.KEY_KEY.getValue());
                Bundle bundle = new Bundle();
                bundle.putString("0", mKeyRefCode);

                Bundle bundleDetails = new Bundle();
                bundleDetails.putString("hotelName", mBundle.getString(Enum.BUNDLE_KEY.KEY_ROOM_NO.getValue()));
                bundleDetails.putString("hotelUrl", "");

                Intent mIntent = new Intent(getActivity(), PlaceCallActivity.class);
                mIntent.putExtra("check_user", true);
                mIntent.putExtra("bundleListAdmin", bundle);
                mIntent.putExtra("bundleDetails", bundleDetails);
                mIntent.putExtra("caller_name", Shared.getUser(getContext()).getHotelName());
                mIntent.putExtra("is_hotel", true);
                startActivityForResult(mIntent, Enum.REQUEST_CODE.CODE_FREECALL.getValue());

            } else if (resultCode == Activity.RESULT_CANCELED) {
                try {
                    final String typeCancel = intentData.getStringExtra("typeCall");
                    final String typeCallName = intentData.getStringExtra("typeCallName");
                    // Reads the status once and works on that fresh copy, mChatStatusCall, rather
                    // than the fragment's mChatStatus.
                    getDatabaseRef().child(PATH_STATUS).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(final DataSnapshot dataSnapshot) {
                            if (!isAdded()) {
                                return;
                            }
                            if (dataSnapshot.exists()) {
                                final ChatStatus mChatStatusCall = dataSnapshot.getValue(ChatStatus.class);
                                Chat c = new Chat();
                                c.setChat(typeCancel);
                                c.setIs_admin(true);
                                c.setIs_read(false);
                                c.setType(Enum.CHAT_TYPE.KEY_FREECALL.getValue());
                                c.setCall_from(mHotelAdminUser.getEmail());
                                c.setCall_to(typeCallName);
                                // Pushes a free-call entry from the staff email to the name
                                // reported by the call screen, marked unread for the guest.
                                pushDatabase(PATH_CHAT, c, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                        if (databaseError != null) {
                                            Toast.makeText(getActivity(), "databaseError", Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        // As in sendChat, the guest unread count rises only when
                                        // the guest is not chatting; the status then records the
                                        // guest as not chatting and the cancel type as latest
                                        // chat.
                                        if (!mChatStatusCall.getIs_user_chatting()) {
                                            mChatStatusCall.setUnread_user_count(mChatStatusCall.getUnread_user_count() + 1);
                                        }
                                        mChatStatusCall.setIs_user_chatting(false);
                                        mChatStatusCall.setLatest_chat(typeCancel);
                                        updateDatabase(PATH_STATUS, mChatStatusCall.toMapWithUpdateTimestamp());
                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Reads one message node under this room's chat by its key and returns chat_original through
     * the listener only when it is non-empty; otherwise the listener is never called.
     */
    public void getChatOriginalMessage(String messageKey, final ChatAdapter.OnTranslatorListener listener) {
        final String mPathOriginalChat = "hotel_id:" + mHotelAdminUser.getHotelAppKey() + "/" + REF_CHAT_LIST + "/" + mBundle.getString(Enum.BUNDLE_KEY.KEY_KEY.getValue()) + "/chat/" + messageKey;
        getDatabaseRef().child(mPathOriginalChat).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Chat chat = dataSnapshot.getValue(Chat.class);
                if (chat.getChat_original() != null && !chat.getChat_original().isEmpty()) {
                    listener.OnTranslatorListener(chat.getChat_original());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Detaches the status listener, releases the adapter, stops keeping the chat node synced and
     * unregisters the finish receiver before the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (mListenerStatus != null) {
            getDatabaseRef().child(PATH_STATUS).removeEventListener(mListenerStatus);
        }
        // Null until the first chat read has returned.
        if (mChatAdapter != null) {
            // Turning keepSynced off here pairs with the call in initRecyclerView, so the chat
            // node stays cached only while an adapter exists.
            mChatAdapter.cleanup();
            getDatabaseRef().child(PATH_CHAT).keepSynced(false);
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastFinish);
        super.onDestroy();
    }
}
