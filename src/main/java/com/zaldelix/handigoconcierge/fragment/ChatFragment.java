/*
 * Runs one room's chat between hotel staff and a guest on Firebase Realtime Database, using paths
 * built from the hotel app key and the room key in the host activity's intent extras. initFragment
 * reads the user and extras, wires the views, builds the status listener and calls initChatList,
 * which builds both paths, registers the status listener and starts a one-time chat read that
 * leads to initRecyclerView. The child listener then appends each message, and an adapter observer
 * decides on scrolling, the incoming banner and marking guest messages read. The shared
 * mChatStatus mirrors the status node and is rewritten by the status listener, by onResume and
 * onPause through setChatting, and after each send. Typed text can go through the translate API
 * before being pushed, attachments go through the upload API before a chat entry is pushed, and
 * the call button sends a push and then chains a login activity and a call activity through
 * onActivityResult.
 */
package com.zaldelix.handigoconcierge.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.ChildEventListener;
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
import com.module.model.UploadFileModel;
import com.module.utils.UploadImageAndFileUtils;
import com.module.utils.Utils;
import com.zaldelix.handigo_module.sinch.LoginActivity;
import com.zaldelix.handigo_module.sinch.PlaceCallActivity;
import com.zaldelix.handigoconcierge.R;
import com.zaldelix.handigoconcierge.adapter.ChatMeAdapter;
import com.zaldelix.handigoconcierge.conf.SingletonHandigo;
import com.zaldelix.handigoconcierge.utils.Enum;
import com.zaldelix.handigoconcierge.utils.Enum.CHAT_TYPE;
import com.zaldelix.handigoconcierge.utils.Enum.PUSH_NOTIFICATION;
import com.zaldelix.handigoconcierge.utils.HandigoTools;
import com.zaldelix.handigoconcierge.utils.Shared;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * Methods called here without a definition, such as initFragment, findViewById, getDatabaseRef,
 * updateDatabase, pushDatabase, callAPI, initAPI and initTranslateAPI, come from LFIREFragment.
 * The fragment is also the click listener for the send, upload, call and incoming views.
 */
public class ChatFragment extends LFIREFragment implements View.OnClickListener {
    /**
     * Sits between the hotel prefix and the room key in every path built here. For example, app
     * key "abc" and room key "k1" give "hotel_id:abc/chat_list/k1/chat" and ".../k1/status".
     */
    private final String REF_CHAT_LIST = "chat_list";

    private FrameLayout frameCall;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mChatRecyclerView;
    private ChatMeAdapter mChatAdapter;

    private ValueEventListener mListenerStatus;
    /**
     * Local copy of the room's status node. It is null until the status listener's first snapshot,
     * and setChatting, sendChat and the send button all check it or rely on it being set.
     */
    private ChatStatus mChatStatus;
    /**
     * Both stay null until initChatList. Every read, write and listener in this class addresses
     * one of them.
     */
    private String PATH_CHAT, PATH_STATUS;
    private HotelAdminUser mHotelAdminUser;
    private EditText editMessage;
    private TextView tvComing;
    private String mLanguageString;
    private Bundle mBundle;
    private LayoutInflater mInflater;
    /**
     * Lowest adapter position of an unread guest message seen so far. Starting at MAX_VALUE means
     * the first unread message always takes it and gets the start-unread marker.
     */
    private int mUnreadPosition = Integer.MAX_VALUE;
    /**
     * Number of unread messages this room had when the screen opened. The observer uses it to
     * scroll back to the first of them, and onPause resets it so later inserts no longer jump.
     */
    private int mUnreadNoti = 0;

    // closes the chat screen when "finishChatFragment" is broadcast
    public BroadcastReceiver mBroadcastFinish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getActivity().finish();
        }
    };
    private ProgressBar loadingProgress;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the local broadcast manager, so only broadcasts sent inside this app reach the
        // receiver. onDestroy unregisters the same instance.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mBroadcastFinish,
                        new IntentFilter("finishChatFragment"));
    }

    @Override
    protected void eventBus(Bundle bundle) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.chat_fragment, container, false);
        return view;
    }

    @Override
    protected void initFragment() {
        mHotelAdminUser = Shared.getUser(getActivity());
        // The extras carry the room number and the room key. Both are read again on demand
        // throughout the class instead of being copied into fields.
        mBundle = getActivity().getIntent().getExtras();

        // Kept for inflating the attachment bottom sheet in onClick.
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        frameCall = (FrameLayout) findViewById(R.id.frame_call);
        // The call button is only offered when free calling is enabled for this staff user.
        if (mHotelAdminUser.isStaffFreeCallEnable()) {
            frameCall.setVisibility(View.VISIBLE);
        } else {
            frameCall.setVisibility(View.GONE);
        }

        // Find mUnread 
        if (SingletonHandigo.getInstance().getChatUnreadCount() == null) {
            mUnreadNoti = 0;
        } else {
            HashMap<String, Integer> chatUnread = SingletonHandigo.getInstance().getChatUnreadCount();
            if (chatUnread.get(mBundle.getString(Enum.BUNDLE_KEY.KEY_ROOM_NO.getValue())) != null) {
                // The null check just above is needed because unboxing a null Integer into int
                // would throw. For example, a map of {"101": 3} with room "101" gives 3, and room
                // "102" gives 0.
                mUnreadNoti = chatUnread.get(mBundle.getString(Enum.BUNDLE_KEY.KEY_ROOM_NO.getValue()));
            } else {
                mUnreadNoti = 0;
            }
        }

        // Loading indicator
        loadingProgress = (ProgressBar) findViewById(R.id.progressbar);
        // Stays visible until either the first chat read finds no messages or the observer handles
        // an insert.
        loadingProgress.setIndeterminate(true);
        loadingProgress.setVisibility(View.VISIBLE);

        //Set title Chat tab
        initToolbar();


        // This manager is never attached to the RecyclerView. initRecyclerView replaces the field
        // with the manager it does attach, and the touch listener reads whichever one the field
        // holds at that moment.
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setStackFromEnd(true);// startElement position will be on the bottom

        mChatRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_chat);
        // Returning false lets the RecyclerView still handle the touch for scrolling after the
        // keyboard is hidden.
        mChatRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.d("posz-1", mLinearLayoutManager.findLastCompletelyVisibleItemPosition() + "");
                Utils.hideSoftInputWindow(getActivity());
                return false;
            }
        });

        // Must run before initChatList, or the status listener it registers would be null.
        watchChatListenerStatus();
        initChatList();

        findViewById(R.id.btn_send_message).setOnClickListener(this);
        editMessage = (EditText) findViewById(R.id.edit_text_message);
        tvComing = (TextView) findViewById(R.id.tv_incoming);
        tvComing.setOnClickListener(this);
        findViewById(R.id.btn_upload).setOnClickListener(this);
        frameCall.setOnClickListener(this);

        // Stores the open room's key in the app-wide singleton.
        SingletonHandigo.getInstance().setCurrentRefCode(mBundle.getString(Enum.BUNDLE_KEY.KEY_KEY.getValue()));
    }

    /**
     * Shows the given image URLs full screen, starting at the first one. An overlay adds a back
     * button, and a spacer is sized to the status bar so the controls sit below it.
     */
    public void displayImageView(List<String> lsImg) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_overlay_gallery_full_screen, null);

        FrameLayout btnBack = (FrameLayout) view.findViewById(R.id.view_btn_back);
        FrameLayout viewStatusBar = (FrameLayout) view.findViewById(R.id.view_status_bar);

        // Margin for Status Bar
        ViewGroup.LayoutParams params = viewStatusBar.getLayoutParams();
        // The height comes from the visible frame's top, and the width only needs to be non-zero.
        params.height = getStatusBarH();
        params.width = 10;
        viewStatusBar.setLayoutParams(params);

        // Declared final so the back button's listener can dismiss this viewer.
        final ImageViewer favImageViewer = new ImageViewer.Builder<>(getActivity(), lsImg)
                .setStartPosition(0)
                .setOverlayView(view)
                .show();

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                favImageViewer.onDismiss();
            }
        });
    }

    /**
     * The top of the window's visible display frame is the space the status bar takes. For
     * example, a frame starting at y=63 yields 63 pixels.
     */
    private int getStatusBarH() {
        Rect rectAndroid = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rectAndroid);
        return rectAndroid.top;
    }

    /**
     * Makes only the first existing status snapshot write the status back. Without it, each write
     * would fire this listener again and write again without end.
     */
    private boolean isFlagChatting;
    /**
     * True between onPause and onResume. It sets the admin-chatting flag on snapshots and, while
     * mChatStatus is null, decides whether read receipts are deferred.
     */
    private boolean isPaused;


    /**
     * Only builds the listener. initChatList registers it on PATH_STATUS and onDestroy removes it.
     */
    private void watchChatListenerStatus() {
        mListenerStatus = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Firebase callbacks can arrive after the fragment is detached, when getActivity()
                // and the views are no longer usable.
                if (!isAdded()) {
                    return;
                }

                if (dataSnapshot.exists()) {
                    // Each snapshot replaces the local copy. The admin-side fields are then
                    // overridden locally, and they reach the database either here on the first
                    // snapshot or later through setChatting or sendChat.
                    mChatStatus = dataSnapshot.getValue(ChatStatus.class);
                    mChatStatus.setUnread_admin_count(0);
                    mChatStatus.setIs_admin_chatting(!isPaused);

                    if (!isFlagChatting) {
                        updateDatabase(PATH_STATUS, mChatStatus);
                        isFlagChatting = true;
                    }
                    // The offline flag is read from the snapshot, so it is checked on every status
                    // change. An offline room shows a toast and closes the activity.
                    if (dataSnapshot.getValue(ChatStatus.class).getIs_offline()) {
                        Toast.makeText(getActivity(), " This room is offline, cannot type message.", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                } else {
                    // When the node is missing, an existing local copy is reused, so fields not
                    // reset below, such as the latest chat, are kept. Otherwise a fresh one is
                    // made.
                    if (mChatStatus == null) {
                        mChatStatus = new ChatStatus();
                    }
                    mChatStatus.setIs_admin_chatting(true);
                    mChatStatus.setIs_user_chatting(false);
                    mChatStatus.setUnread_admin_count(0);
                    mChatStatus.setUnread_user_count(0);
                    mChatStatus.setRoom_no(mBundle.getString(Enum.BUNDLE_KEY.KEY_ROOM_NO.getValue()));

                    // Writes a default status for this room with both unread counts at zero and
                    // only the admin marked as chatting.
                    updateDatabase(PATH_STATUS, mChatStatus);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    /**
     * Adds a close icon that hides the keyboard and finishes the activity, and titles the bar with
     * the chat_tile string followed by a space and the room number, such as "... 101".
     */
    private void initToolbar() {
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        tb.setNavigationIcon(R.drawable.close);
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftInputWindow(getActivity());
                getActivity().finish();
            }
        });

        TextView tvTitle = tb.findViewById(R.id.tv_chat_with);
        tvTitle.setText(getString(R.string.chat_tile) + " " + mBundle.getString(Enum.BUNDLE_KEY.KEY_ROOM_NO.getValue()));
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // Marks the admin as present and flushes deferred read receipts. It does nothing until the
        // first status snapshot has set mChatStatus.
        setChatting(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        // Marks the admin as away, so guest messages that arrive while paused are queued rather
        // than marked read.
        setChatting(false);
        // Clearing this stops a message that arrives after returning from scrolling back to a
        // stale unread block.
        mUnreadNoti = 0;
    }



    /**
     * Builds both paths, registers the status listener at once, and defers the chat list until a
     * one-time read of the chat node returns.
     */
    private void initChatList() {
        PATH_CHAT = new StringBuffer().append("hotel_id:")
                .append(mHotelAdminUser.getHotelAppKey())
                .append("/")
                .append(REF_CHAT_LIST).append("/")
                .append(mBundle.getString(Enum.BUNDLE_KEY.KEY_KEY.getValue()))
                .append("/chat").toString();

        PATH_STATUS = new StringBuffer().append("hotel_id:")
                .append(mHotelAdminUser.getHotelAppKey())
                .append("/")
                .append(REF_CHAT_LIST).append("/")
                .append(mBundle.getString(Enum.BUNDLE_KEY.KEY_KEY.getValue()))
                .append("/status").toString();

        // hide the loading indicator if there is no chat yet, then set up the chat list
        getDatabaseRef().child(PATH_CHAT).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!isAdded()) {
                    return;
                }

                // With no messages, no insert will ever reach the observer, so the indicator has
                // to be hidden here.
                if (!dataSnapshot.exists()) {
                    loadingProgress.setVisibility(View.GONE);
                }

                // The child listener is created only after this read, but Firebase still replays
                // every existing child to onChildAdded before any new ones.
                initRecyclerView();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        //get data in status
        getDatabaseRef().child(PATH_STATUS).addValueEventListener(mListenerStatus);
    }

    /**
     * Does nothing until a status exists or when the room key is empty. Otherwise it writes the
     * admin flag with the admin unread count at zero and, when chatting, flushes the deferred
     * receipts.
     */
    private void setChatting(boolean isChatting) {

        if (mChatStatus == null ||
                mBundle.getString(Enum.BUNDLE_KEY.KEY_KEY.getValue()).equals(
                        "")) {
            return;
        }

        mChatStatus.setUnread_admin_count(0);
        mChatStatus.setIs_admin_chatting(isChatting);

        updateDatabase(PATH_STATUS, mChatStatus);

        if (isChatting) {
            Map<String, Object> map = new HashMap<>();
            map.put("is_read", true);

            // Each queued reference is a guest message added while the admin was not chatting.
            // Only its is_read child is updated, and the other fields stay untouched.
            for (int i = 0; i < vDBRefChatUnread.size(); i++) {
                vDBRefChatUnread.get(i).updateChildren(map);
            }

            // Clearing keeps a later resume from rewriting the same flags.
            vDBRefChatUnread.clear();
        }
    }

    private void initRecyclerView() {
        // defined Layout for show list
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setStackFromEnd(true);  // startElement position will be on the bottom

        mChatRecyclerView.setLayoutManager(mLinearLayoutManager);

        // defined adapter to compete data
        mChatAdapter = new ChatMeAdapter(this, getActivity(), new ArrayList<Chat>());

        // scroll listener check if last Item
        mChatRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // hide the incoming view when reach last onScrolled
                if (mLinearLayoutManager.findLastVisibleItemPosition() >= mChatAdapter.getItemCount() - 1) {
                    if (tvComing.getVisibility() == View.VISIBLE) {
                        tvComing.setVisibility(View.GONE);
                    }
                }
            }
        });
        mChatRecyclerView.setAdapter(mChatAdapter);  // set the date adapter

        // Kept in a field so onDestroy can detach this exact listener. It fires once for each
        // existing message in key order, then once for each new one.
        messageChatListener = getDatabaseRef().child(PATH_CHAT).addChildEventListener(new ChildEventListener() {

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                if (!isAdded()) {
                    return;
                }

                if (dataSnapshot.exists()) {
                    try {
                        Chat chat = dataSnapshot.getValue(Chat.class);
                        // Copies the node key onto the model. The observer fetches a key by
                        // position with getKeyChatList to address the message when marking it
                        // read.
                        chat.setChat_key(dataSnapshot.getKey());

                        // A child that can't be mapped to Chat is logged and skipped, so the
                        // listener keeps receiving later messages.
                        mChatAdapter.appendBottomPosition(chat);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Runs on every inserted range, but only the item at positionStart is examined, so a
        // multi-item insert is judged by its first item.
        mChatAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                // endMsg already counts the new item. For example, an insert at position 20 gives
                // 21.
                int endMsg = mChatAdapter.getItemCount();
                int lastVisiblePosition =
                        mLinearLayoutManager.findLastCompletelyVisibleItemPosition();

                // Guest messages (is_admin false) take the first branch. Staff messages just
                // scroll to the bottom.
                Chat chat = mChatAdapter.getItemChatList(positionStart);

                //  scroll and check if it last mes then scrollToPosition this message
                if (!chat.getIs_admin()) {
                    // A value of -1 means nothing is laid out yet, as during the initial replay,
                    // so no banner appears. Otherwise the banner appears when the new item is not
                    // the last or the user was not viewing the item just before it. For example,
                    // with an insert at 20, a last visible index of 19 scrolls normally, while 12
                    // shows the banner.
                    if (lastVisiblePosition != -1 && (positionStart < endMsg - 1 || lastVisiblePosition != positionStart - 1)) {
                        showIncomingMsgUI(chat);
                    } else if(chat.getIs_read() == false) {
                        if (mUnreadNoti != 0) {
                            int checkPosition = positionStart - mUnreadNoti + 1;
                            mLinearLayoutManager.scrollToPositionWithOffset(checkPosition, 20);
                        }
                    } else{
                        // An already read guest message simply scrolls to itself.
                        mChatRecyclerView.scrollToPosition(positionStart);
                    }

                    if (!chat.getIs_read()) {
                        String chat_key = mChatAdapter.getKeyChatList(positionStart);

                        // Positions only grow as messages are appended, so only the earliest
                        // unread message receives the start-unread marker.
                        if (mUnreadPosition > positionStart) {
                            mUnreadPosition = positionStart;
                            chat.setChat_startUnread(true);
                        }

                        // While the admin is not chatting, the message is queued instead of marked
                        // read, and setChatting(true) flushes the queue. The return also skips
                        // hiding the loading indicator for this insert. Before the first status
                        // snapshot, the admin is chatting unless paused, as the status listener
                        // decides.
                        if (mChatStatus == null ? isPaused : !mChatStatus.getIs_admin_chatting()) {
                            vDBRefChatUnread.add(getDatabaseRef().child(PATH_CHAT).child(chat_key));
                            return;
                        }

                        Map<String, Object> map = new HashMap<>();
                        map.put("is_read", true);

                        // The admin is present, so the message is marked read right away with an
                        // update to is_read alone.
                        getDatabaseRef().child(PATH_CHAT).child(chat_key).updateChildren(map);
                    }
                } else {
                    // The staff's own messages, including ones just sent, always bring the list to
                    // the bottom.
                    mChatRecyclerView.scrollToPosition(mChatAdapter.getItemCount() - 1);
                }
                // Any insert that reaches this point ends the initial loading state.
                loadingProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * References to guest messages whose is_read update is deferred. The observer adds to it and
     * setChatting drains it, and Vector makes each add and get a synchronized call.
     */
    private Vector<DatabaseReference> vDBRefChatUnread = new Vector<>();
    /**
     * Kept so onDestroy can detach exactly this listener from PATH_CHAT.
     */
    ChildEventListener messageChatListener;

    /**
     * Fills the banner with the room number and the message text, so room "101" and text "hi" give
     * "101 : hi". Any NullPointerException while doing so hides the banner instead.
     */
    private void showIncomingMsgUI(Chat lastItem) {
        tvComing.setVisibility(View.VISIBLE);
        try {
            tvComing.setText(mBundle.getString(Enum.BUNDLE_KEY.KEY_ROOM_NO.getValue()) + " : " + lastItem.getChat());

        } catch (java.lang.NullPointerException npe) {
            tvComing.setVisibility(View.GONE);
            npe.printStackTrace();
        }


    }

    /**
     * Builds a staff text message that counts as read only if the guest is chatting at that
     * moment. The typed original is kept only when auto-translate is on. The status is updated
     * only after the push succeeds.
     */
    private void sendChat(final String msg, final String originalMessage) {
        Chat chat = new Chat();
        chat.setChat(msg);
        chat.setIs_admin(true);
        chat.setIs_read(mChatStatus.getIs_user_chatting());
        chat.setType(CHAT_TYPE.KEY_TEXT.getValue());

        if (Shared.getIsAutoTranslate(getContext())) {
            chat.setChat_original(originalMessage);
        }

        // On failure there is only a toast, and the status stays unchanged with no push
        // notification.
        pushDatabase(PATH_CHAT, chat, new DatabaseReference.CompletionListener() {

            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    Toast.makeText(getActivity(), "databaseError", Toast.LENGTH_SHORT).show();
                } else {
                    // The guest's unread count rises only while the guest is away. For example, 2
                    // becomes 3, and it stays at 2 if the guest is chatting.
                    if (!mChatStatus.getIs_user_chatting()) {
                        mChatStatus.setUnread_user_count(mChatStatus.getUnread_user_count() + 1);
                    }
                    mChatStatus.setLatest_chat(msg);
                    mChatStatus.setUnread_admin_count(0);
                    mChatStatus.setIs_admin_chatting(true);

                    // Written as a map with a timestamp rather than the bare object, so the status
                    // records when it last changed.
                    updateDatabase(PATH_STATUS, mChatStatus.toMapWithUpdateTimestamp());

                    setPushNotification(msg);
                }
            }
        });
        ((EditText) findViewById(R.id.edit_text_message)).setText(""); // edit text empty
    }

    /**
     * Sends the message text as a chat-type push to this room.
     */
    private void setPushNotification(String msg) {
        setPushNotificationApi(msg, PUSH_NOTIFICATION.KEY_NOTIFICATION_TYPE_CHAT.getValue());
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the clicked view, which is one of the four views registered in
        // initFragment.
        switch (view.getId()) {
            case R.id.btn_send_message:

                // Whitespace-only input counts as empty. For example, "   " trims to length 0 and
                // gets the enter-message toast.
                if (editMessage.getText().toString().trim().length() != 0 && !editMessage.getText().toString().equals("")) {

                    // Nothing is sent before the room's status has arrived; the text stays in the
                    // box.
                    if (mChatStatus == null) {
                        break;
                    }
                    // Connectivity is checked before any network call. When offline, the text
                    // stays in the box.
                    if (HandigoTools.isInternet(getActivity())) {

                        if (Shared.getIsAutoTranslate(getContext())) {
                            // With auto-translate on, the text is first translated into the stored
                            // app language. sendChat then receives the translation as the message
                            // and the typed text as the original, and it clears the box only when
                            // the translation returns.
                            getTranslateToAppLanguage(editMessage.getText().toString().trim());
                        } else {
                            sendChat(editMessage.getText().toString().trim(), null);

                        }

                    } else {
                        Toast.makeText(getActivity(), R.string.label_check_internet, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getContext().getString(R.string.chat_enter_ms), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btn_upload:

                // Only the two storage permissions are checked here, although the camera
                // permission is requested alongside them.
                if (checkPermission()) {
                    final BottomSheetDialog bottomDl = new BottomSheetDialog(getContext(), R.style.BottomSheetDialogTheme);
                    View bottomSheet = mInflater.inflate(R.layout.layout_send_attach, (LinearLayout) findViewById(R.id.bottomSheetContainerVerification));

                    try {
                        TextView tvTakePhoto = (TextView) bottomSheet.findViewById(R.id.tvTakePhoto);
                        TextView tvSendPhoto = (TextView) bottomSheet.findViewById(R.id.tvSendPhoto);
                        TextView tvSendFile = (TextView) bottomSheet.findViewById(R.id.tvSendFile);
                        TextView tvCancel = (TextView) bottomSheet.findViewById(R.id.tvCancel);

                        // Each option starts its action and then hides the sheet. The camera and
                        // picker results come back through onActivityResult.
                        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dispatchTakePictureIntent();
                                bottomDl.hide();
                            }
                        });

                        tvSendPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                chooseFile(REQUEST_CODE_IMAGE);
                                bottomDl.hide();
                            }
                        });

                        tvSendFile.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                chooseFile(REQUEST_CODE_FILE);
                                bottomDl.hide();
                            }
                        });

                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                bottomDl.hide();
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    bottomDl.setContentView(bottomSheet);
                    bottomDl.show();
                } else {
                    // Requests all three permissions. The result is handled in
                    // onRequestPermissionsResult, and the user has to tap upload again after
                    // granting.
                    requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                }

                break;
            case R.id.frame_call:
                // Send Push Tell to the client that the hotel is calling
                setPushNotificationApi(PUSH_NOTIFICATION.PUSH_NOTIFICATION_MESSAGE_IS_CALLING.getValue(), PUSH_NOTIFICATION.KEY_NOTIFICATION_TYPE_FREE_CALL.getValue());
                // Starts the login step of the call flow with the staff email. Its result returns
                // under CODE_FREECALL.
                freeCall(mHotelAdminUser.getEmail());
                break;
            case R.id.tv_incoming:

                // Jumps to the newest message. The scroll listener then hides the banner once the
                // bottom is visible.
                mLinearLayoutManager.scrollToPosition(mChatAdapter.getItemCount() - 1);
                break;
        }
    }

    /**
     * These codes route results in onActivityResult and are also carried through to
     * sendUploadChat, where they decide whether an upload is posted as an image or as a file.
     */
    private static final int REQUEST_TAKE_PHOTO = 333,
            REQUEST_CODE_IMAGE = 111, REQUEST_CODE_FILE = 222;

    /**
     * Set just before the camera is launched and read when REQUEST_TAKE_PHOTO returns, because the
     * camera writes to this file instead of returning data.
     */
    private String currentPhotoPath;

    /**
     * Launches the camera only if some activity can handle it and only if the target file could be
     * created. In either failure case, nothing is launched and nothing is shown.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                currentPhotoPath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                ex.getStackTrace();
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera app writes through a content URI from FileProvider. The authority,
                // the package name plus ".fileprovider", must match a provider declared in the
                // manifest.
                Uri photoURI =
                        FileProvider.getUriForFile(getContext(),
                                getContext().getPackageName() + ".fileprovider",
                                photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * The prefix is "JPEG_" plus a yyyyMMdd_HHmmss stamp plus "_". createTempFile adds a unique
     * part before ".jpg", so two photos in the same second still get separate files in the app's
     * external pictures directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir =
                getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    // permission result
    private static final int REQUEST_EXTERNAL_STORAGE = 877;
    /**
     * Requested together in one call. Their order fixes the order of grantResults.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // check if code what you have requestCode
        if (requestCode == REQUEST_EXTERNAL_STORAGE && grantResults.length > 0) {
            // Index 0 is the read permission and index 1 is the write permission, following
            // PERMISSIONS_STORAGE. The camera result at index 2 is not inspected.
            boolean isReadStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean isWriteStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;

            // A denial only shows a toast. Nothing is retried.
            if (!isReadStorage || !isWriteStorage) {
                // don't allow permission you can't next task
                Toast.makeText(getActivity(), R.string.label_grant_permission, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true only when both read and write external storage are granted. It does not
     * consider the camera permission.
     */
    public boolean checkPermission() {
        int readStorage = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStorage = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);


        return readStorage == PackageManager.PERMISSION_GRANTED &&
                writeStorage == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The image code opens a gallery picker limited to image types. Any other code opens a
     * document picker for openable files of any type. The code given is also the request code,
     * which routes the result.
     */
    private void chooseFile(int typeImg) {
        if (typeImg == REQUEST_CODE_IMAGE) {
            Intent intent1 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent1.setType("image/*");
            Intent chooser = Intent.createChooser(intent1, "Select a file");
            startActivityForResult(chooser, typeImg);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            Intent chooser = Intent.createChooser(intent, "Choose a file");
            startActivityForResult(chooser, typeImg);
        }
    }

    /**
     * Builds a push addressed to this room's key alone, titled with the hotel name and tagged with
     * the given content type, and sends it with the user's token. Both success and failure are
     * only logged.
     */
    public void setPushNotificationApi(String Message, String typeMessage) {
        //Call API
        PushNotification.DataRef dataRef = new PushNotification.DataRef();
        dataRef.setContentType(typeMessage);
        ArrayList<String> refCode = new ArrayList<>();
        refCode.add(mBundle.getString(Enum.BUNDLE_KEY.KEY_KEY.getValue()));

        PushNotification model = new PushNotification();
        model.setMessage(Message);
        model.setTitle(Shared.getUser(getActivity()).getHotelName());
        model.setDataRef(dataRef);
        model.setRefCode(refCode);
        callAPIBaseModel(initAPI().pushNotification(Shared.getUser(getActivity()).getToken(), model), new OnAPICallListener<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, BaseModel model) {
                Log.e("pushNoti_Success", model.getMessage());
            }

            @Override
            public void onFailure(int code, String message, String detail) {
                Log.e("pushNoti_Fail", message + "|" + detail + "|" + code);
            }
        });
    }

    // detects the language of a message, then translates it for the listener
    public void getCodeLanguage(String sendmsg, final String message, final ChatMeAdapter.OnTranslatorListener listener) {
        // Detects the language of sendmsg, then translates message into that language and hands
        // the result to listener. It also clears the input box and resets mLanguageString until
        // detection returns. A detection failure calls nothing.
        Log.d("MessageLanguage", sendmsg);
        editMessage.setText("");
        JsonObject objMessage = new JsonObject();
        objMessage.addProperty("message", sendmsg);

        mLanguageString = "";
        callAPI(initTranslateAPI().getCodeLanguage(objMessage), new OnAPICallListener<Resp<TranslatedLanguage>>() {
            @Override
            public void onResponse(Call<Resp<TranslatedLanguage>> call, Resp<TranslatedLanguage> model) {
                Log.d("MessageLanguage-Get", new Gson().toJson(model.getData()));
                mLanguageString = model.getData().getCode();

                TranslateSend translateSend = new TranslateSend();
                translateSend.setMessage(message);
                translateSend.setLang(model.getData().getCode());
                /*
                    Use 2 Parameters for get Translation
                 */
                getTranslation(translateSend, listener);
            }

            @Override
            public void onFailure(int code, String message, String detail) {
            }
        });
    }

    /**
     * Same detection flow, but the translated text is sent as a chat message through the
     * one-argument getTranslation, and a detection failure shows a toast.
     */
    private void getCodeLanguage(String sendmsg, final String message) {
        Log.d("MessageLanguage", sendmsg);
        editMessage.setText("");
        JsonObject objMessage = new JsonObject();
        objMessage.addProperty("message", sendmsg);

        mLanguageString = "";
        callAPI(initTranslateAPI().getCodeLanguage(objMessage), new OnAPICallListener<Resp<TranslatedLanguage>>() {
            @Override
            public void onResponse(Call<Resp<TranslatedLanguage>> call, Resp<TranslatedLanguage> model) {
                Log.d("MessageLanguage-Get", new Gson().toJson(model.getData()));
                mLanguageString = model.getData().getCode();

                TranslateSend translateSend = new TranslateSend();
                translateSend.setMessage(message);
                translateSend.setLang(model.getData().getCode());
                /*
                    Use Only 1 Parameters for get Translation
                 */
                getTranslation(translateSend);
            }

            @Override
            public void onFailure(int code, String message, String detail) {
                Log.d("MessageLanguage-Error", "Error "+message);
                Toast.makeText(getActivity(), "get code : " + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // use by user (specific language)
    public void getTranslateToAppLanguage(String msg, ChatMeAdapter.OnTranslatorListener listener) {
        // The target language is the app language stored in Shared, and the result goes to the
        // listener rather than into the chat.
        mLanguageString = Shared.getAppLanguage(getActivity());

        TranslateSend translateSend = new TranslateSend();
        translateSend.setMessage(msg);
        translateSend.setLang(mLanguageString);

        getTranslation(translateSend, listener);
    }

    // use (specific language)
    private void getTranslateToAppLanguage(String msg) {
        // Same target language. The result is sent into the chat by the one-argument
        // getTranslation.
        mLanguageString = Shared.getAppLanguage(getActivity());

        TranslateSend translateSend = new TranslateSend();
        translateSend.setMessage(msg);
        translateSend.setLang(mLanguageString);

        getTranslation(translateSend);
    }

    // for translate text use Only Translate in chat
    private void getTranslation(final TranslateSend sendmsg) {

        callAPI(initTranslateAPI().translate(sendmsg), new OnAPICallListener<Resp<TranslateText>>() {
            @Override
            public void onResponse(Call<Resp<TranslateText>> call, Resp<TranslateText> model) {
                // The translation becomes the visible message, and the text the staff typed is
                // kept as its original.
                sendChat(model.getData().getMessage(), sendmsg.getMessage());

            }

            @Override
            public void onFailure(int code, String message, String detail) {
                Toast.makeText(getActivity(), "get translate : " + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Sending for translate when chatAdapter Click (you and guest)
    public void getTranslation(final TranslateSend sendmsg, final ChatMeAdapter.OnTranslatorListener listener) {
        Log.d("Translate", new Gson().toJson(sendmsg));
        callAPI(initTranslateAPI().translate(sendmsg), new OnAPICallListener<Resp<TranslateText>>() {
            @Override
            public void onResponse(Call<Resp<TranslateText>> call, Resp<TranslateText> model) {
                Log.d("Translate", new Gson().toJson(model.getData()));
                // Only the listener receives the translation. Nothing is written to the chat.
                listener.OnTranslatorListener(model.getData().getMessage());

            }

            @Override
            public void onFailure(int code, String message, String detail) {
                Log.d("Translate", "Error"+message);
                Toast.makeText(getActivity(), "get translate : " + message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Opens the login step with the given email. onActivityResult continues the flow under
     * CODE_FREECALL.
     */
    public void freeCall(String regisEmail) {
        Intent mIntent = new Intent(getActivity(), LoginActivity.class);
        mIntent.putExtra(Enum.BUNDLE_KEY.KEY_REGIS_FREE_CALL.getValue(), regisEmail);
        startActivityForResult(mIntent, Enum.REQUEST_CODE.CODE_FREECALL.getValue());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PlaceCallActivity is also started with CODE_FREECALL, so results from both activities
        // arrive here. RESULT_OK from either starts a call screen, and RESULT_CANCELED from either
        // takes the branch below.
        if (requestCode == Enum.REQUEST_CODE.CODE_FREECALL.getValue()) {
            if(resultCode == Activity.RESULT_OK){
                String keyCallFrom = mBundle.getString(Enum.BUNDLE_KEY.KEY_KEY.getValue());

                Bundle bundleListAdmin = new Bundle();
                // The callee list holds one entry under key "0", which is this room's key.
                bundleListAdmin.putString("0", keyCallFrom);

                Bundle bundleDetails = new Bundle();
                // The room number is passed under the "hotelName" key, together with an empty
                // "hotelUrl".
                bundleDetails.putString("hotelName", mBundle.getString(Enum.BUNDLE_KEY.KEY_ROOM_NO.getValue()));
                bundleDetails.putString("hotelUrl", "");

                Intent mIntent = new Intent(getActivity(), PlaceCallActivity.class);
                mIntent.putExtra("check_user", true);
                mIntent.putExtra("bundleListAdmin", bundleListAdmin);
                mIntent.putExtra("bundleDetails", bundleDetails);
                mIntent.putExtra("caller_name", Shared.getUser(getContext()).getHotelName());
                mIntent.putExtra("is_hotel", true);

                startActivityForResult(mIntent, Enum.REQUEST_CODE.CODE_FREECALL.getValue());
            } else if (resultCode == Activity.RESULT_CANCELED){
                // Any exception here, including one from a null data intent, is logged and no call
                // record is posted.
                try {
                    final String typeCallName = data.getStringExtra("typeCallName");
                    final String typeCancel = data.getStringExtra("typeCall");

                    // Works on a freshly read status rather than mChatStatus, so this path leaves
                    // the local copy unchanged.
                    getDatabaseRef().child(PATH_STATUS)
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(final DataSnapshot dataSnapshot) {
                                    if (!isAdded()) {
                                        return;
                                    }

                                    // No call record is posted if the room has no status node.
                                    if (dataSnapshot.exists()) {
                                        final ChatStatus chatStatus = dataSnapshot.getValue(ChatStatus.class);
                                        Chat displayCancel = new Chat();
                                        displayCancel.setChat(typeCancel);
                                        displayCancel.setIs_admin(true);
                                        displayCancel.setIs_read(false);
                                        displayCancel.setType(CHAT_TYPE.KEY_FREECALL.getValue());
                                        displayCancel.setCall_from(mHotelAdminUser.getEmail());
                                        // Records the call as an unread free-call entry from the
                                        // staff email to the name the call screen returned.
                                        displayCancel.setCall_to(typeCallName);

                                        pushDatabase(PATH_CHAT, displayCancel, new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                if (databaseError != null) {
                                                    Toast.makeText(getActivity(), "databaseError", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }

                                                // As with text, the guest's unread count rises only
                                                // while the guest is away. The guest is then marked
                                                // as not chatting, and the call text becomes the
                                                // latest chat.
                                                if (!chatStatus.getIs_user_chatting()) {
                                                    chatStatus.setUnread_user_count(chatStatus.getUnread_user_count() + 1);
                                                }

                                                chatStatus.setIs_user_chatting(false);
                                                chatStatus.setLatest_chat(typeCancel);

                                                updateDatabase(PATH_STATUS, chatStatus.toMapWithUpdateTimestamp());
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });

                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_CODE_IMAGE) {
            // A picked gallery image is decoded to a bitmap, written to a file and uploaded. An
            // IOException is logged and nothing is sent.
            if (resultCode == Activity.RESULT_OK) {
                // Get the Image from data
                Uri dataUri = data.getData();
                try {
                    Bitmap bitMap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), dataUri);
                    manageBitmap(bitMap, requestCode);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_CODE_FILE) {
            if (resultCode == Activity.RESULT_OK) {

                Uri uri = data.getData();
                // The picked content is copied to a local file first, because the upload needs a
                // File. A null path means the copy failed and shows a toast.
                String filePath = UploadImageAndFileUtils.createCopyAndReturnRealPath(getContext(), uri);

                Log.d("chatFragment", "uri.getPath: " + filePath);
                // Upload to server

                if (filePath != null) {
                    File file = new File(filePath);
                    uploadChatFile(file, requestCode);
                } else {

                    Toast.makeText(getContext(), "Can't upload file", Toast.LENGTH_SHORT).show();
                }


            }
        } else if(requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                // Upload the photo written by the camera app
                File file;
                // The path is null if the camera was launched without a file or if the field was
                // never set.
                if (currentPhotoPath != null) {
                    file = new File(currentPhotoPath);
                    uploadChatFile(file, requestCode);
                } else {

                    Toast.makeText(getContext(), "Can't upload file", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Converts the bitmap to a file and uploads it with the same request code, so the chat entry
     * is typed as an image. A conversion IOException is logged and nothing is uploaded.
     */
    private void manageBitmap(Bitmap bitmap, int requestCode) {
        try {
            File f = UploadImageAndFileUtils.convertBitmapToFile(getContext(), bitmap);

            Log.d("chatFragment", "fileName: " + f.getPath());
            // Upload to server
            uploadChatFile(f, requestCode);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the file as a multipart part named "file" with its own name, along with the user's
     * token and the hotel id parsed as an int. Success posts a chat entry, and failure shows a
     * toast.
     */
    private void uploadChatFile(File file, final int requestCode) {
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        callAPI(initAPI().uploadFileChat(Shared.getUser(getActivity()).getToken(), body, Integer.parseInt(Shared.getUser(getActivity()).getHotelId())),
                new OnAPICallListener<Resp<UploadFileModel>>() {
                    @Override
                    public void onResponse(Call<Resp<UploadFileModel>> call, Resp<UploadFileModel> model) {
                        Log.d("chatFragment","upload success: "+model.getData().getNames()+" "+model.getData().getUrls());
                        sendUploadChat(model.getData().getNames(), model.getData().getUrls(), requestCode);
                    }

                    @Override
                    public void onFailure(int code, String message, String detail) {

                        Log.d("chatFragment", "upload failed!! " + message);
                        showUploadFailed("upload failed!! " + message);
                    }
                });
    }

    private void showUploadFailed(String s) {
        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
    }

    private void sendUploadChat(String[] names, final String url[], int requestCode) {
        // Gallery and camera uploads become image messages, and anything else becomes a file
        // message. For example, code 222 gives the file type.
        final String type = (requestCode == REQUEST_CODE_IMAGE || requestCode == REQUEST_TAKE_PHOTO)
                ? CHAT_TYPE.KEY_CHAT_TYPE_IMAGE.getValue() : CHAT_TYPE.KEY_CHAT_TYPE_FILE.getValue();
        // Reads the status fresh, as the call-record path does. No chat entry is posted if the
        // node is missing.
        getDatabaseRef().child(PATH_STATUS)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (!isAdded()) {
                            return;
                        }
                        if (dataSnapshot.exists()) {
                            final ChatStatus chatStatus = dataSnapshot.getValue(ChatStatus.class);

                            Chat displayFile = new Chat();
                            // Only the first returned URL becomes the message text.
                            displayFile.setChat(url[0]);
                            displayFile.setIs_admin(true);
                            displayFile.setIs_read(false);
                            displayFile.setType(type);
                            displayFile.setCall_from(mHotelAdminUser.getEmail());
                            pushDatabase(PATH_CHAT, displayFile, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    if (databaseError != null) {
                                        Toast.makeText(getActivity(), "databaseError", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    if (!chatStatus.getIs_user_chatting()) {
                                        chatStatus.setUnread_user_count(chatStatus.getUnread_user_count() + 1);
                                    }

                                    chatStatus.setIs_admin_chatting(true);
                                    // The latest chat shows the localized attachment label rather
                                    // than the URL.
                                    chatStatus.setLatest_chat(getString(R.string.chat_label_sent_attach));

                                    updateDatabase(PATH_STATUS, chatStatus.toMapWithUpdateTimestamp());
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


    }

    /**
     * Reads one message by key and passes its stored original text to the listener. The listener
     * is not called when there is no original or it is empty.
     */
    public void getChatOriginalMessage(String chatKey, final ChatMeAdapter.OnTranslatorListener l) {
        String path = new StringBuffer().append("hotel_id:")
                .append(mHotelAdminUser.getHotelAppKey())
                .append("/")
                .append(REF_CHAT_LIST).append("/")
                .append(mBundle.getString(Enum.BUNDLE_KEY.KEY_KEY.getValue()))
                .append("/chat/")
                .append(chatKey).toString();

        getDatabaseRef().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Chat chat = dataSnapshot.getValue(Chat.class);
                if (chat.getChat_original() != null && !chat.getChat_original().isEmpty()) {
                    l.OnTranslatorListener(chat.getChat_original());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onDestroy() {

        if (mListenerStatus != null) {
            // PATH_STATUS is set before mListenerStatus is ever registered, so this removes it
            // from the same node it was added to.
            getDatabaseRef().child(PATH_STATUS).removeEventListener(mListenerStatus);
        }
        // Null until the first chat read has returned.
        if (messageChatListener != null) {
            getDatabaseRef().child(PATH_CHAT).removeEventListener(messageChatListener);
        }

        // Unregisters the same receiver instance that onCreate registered, before the base class
        // finishes teardown.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastFinish);
        super.onDestroy();
    }
}
