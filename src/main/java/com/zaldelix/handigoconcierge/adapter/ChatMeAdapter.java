/*
 * Binds a list of Chat records into a RecyclerView, drawing each row as either an admin bubble
 * (the sender half) or a user bubble (the receive half) and picking a free-call, image, file or
 * plain-text layout from the record's type. onBindViewHolder fills a ChatViewHolder and writes a
 * click tag onto the bubble. The holder's click listeners read that tag later to open a link, show
 * an image through the fragment or start a free call. Translations are kept in a static map keyed
 * by chat key, which the holder's translation-label listeners fill through asynchronous fragment
 * callbacks and which each bind reads back, so a recycled row keeps its toggle state. Binding also
 * records the latest user and admin texts in static fields and remembers which position carries
 * the unread marker.
 */
package com.zaldelix.handigoconcierge.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.module.model.Chat;
import com.module.model.TranslatedMessage;
import com.module.utils.UploadImageAndFileUtils;
import com.zaldelix.handigoconcierge.R;
import com.zaldelix.handigoconcierge.configuration.GlideConfiguration;
import com.zaldelix.handigoconcierge.fragment.ChatFragment;
import com.zaldelix.handigoconcierge.utils.Enum.CHAT_TYPE;
import com.zaldelix.handigoconcierge.utils.HandigoTools;

import io.github.ponnamkarthik.richlinkpreview.RichLinkViewTwitter;
import io.github.ponnamkarthik.richlinkpreview.ViewListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One view type serves every row: each inflated item holds both a sender and a receiver half, and
 * binding hides the half that does not apply.
 */
public class ChatMeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Latest plain text seen from each side, readable from outside the adapter. Each constructor
     * resets both to "English", and binding replaces them only for rows further down than the last
     * recorded one.
     */
    public static String mUserText;
    public static String mAdminText;
    /**
     * These four are static so the static ChatViewHolder's listeners can reach them. Every
     * constructor overwrites them, so all holders act on whichever adapter, fragment and cache
     * were created last.
     */
    private static Context mContext;
    private static ChatFragment mChatFragment;
    private static ChatMeAdapter mChatAdapter;
    private static HashMap<String, TranslatedMessage> mTranslatedMessageList;
    /**
     * Position of the row that last set mUserText or mAdminText. Both start at 0 and the binding
     * test is strictly greater, so only rows at position 1 or later can update the texts.
     */
    private int mPositionOfLatestUserText;
    private int mPositionOfLatestAdminText;
    /**
     * Filled during binding, not from the list up front, so the marker is only known once the
     * flagged row has been bound at least once.
     */
    private int mUnreadPosition = -1;
    /**
     * The constructor replaces this with the caller's list reference, so the adapter and the
     * caller share one list, and appendBottomPosition adds to it.
     */
    ArrayList<Chat> mChatList = new ArrayList<>();
    private SimpleDateFormat mSpDateFormat;
    private DateFormat mDateFormat;

    /**
     * Besides storing the list, this clears the shared translation cache, so toggles made under an
     * earlier adapter are dropped. It also registers this instance as mChatAdapter for the
     * holders' position lookups.
     */
    public ChatMeAdapter(ChatFragment chatFragment, Context context, ArrayList<Chat> chatList) {
        mContext = context;
        mChatList = chatList;
        mSpDateFormat = new SimpleDateFormat("HH:mm");
        mDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, new Locale("th"));
        mChatFragment = chatFragment;
        mChatAdapter = this;
        mTranslatedMessageList = new HashMap<>();
        mUserText = "English";
        mPositionOfLatestUserText = 0;
        mAdminText = "English";
        mPositionOfLatestAdminText = 0;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // parent is passed with attachToRoot false so the row takes its layout params from the
        // RecyclerView without being added to it here; RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        return new ChatMeAdapter.ChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // All binding runs inside one try. A failure such as a null chat text reaching startsWith,
        // or a null create date being unboxed, is printed and stops binding at that point, leaving
        // the remaining views as the recycled holder last had them.
        try {
            final Chat CHAT_DATA = mChatList.get(position);
            final ChatViewHolder VH = (ChatViewHolder) holder;
            // Holders are recycled, so the unread banner is hidden first and shown again only if
            // this row is the marker row.
            VH.frameUnread.setVisibility(View.GONE);
            // Records which message this holder now shows; the translation callbacks compare
            // against it before writing text, because the holder may have been rebound by the time
            // a reply arrives.
            VH.uniqueIdOfVH = CHAT_DATA.getChat_key();

            /** check view of sender or receiver */
            if (!CHAT_DATA.getIs_admin()) {
                // is_admin false means a user message, drawn in the receive half.
                VH.frameSender.setVisibility(View.GONE);
                VH.frameReceive.setVisibility(View.VISIBLE);

                //set text
                VH.tvReceiveMessage.setText(CHAT_DATA.getChat());
                VH.tvReceiveTime.setText(convertToStrTime(CHAT_DATA.getCreate_date()));

                // A flagged row moves the marker to its own position. If several rows are flagged,
                // the one bound most recently wins.
                if (CHAT_DATA.isChat_startUnread()) {
                    mUnreadPosition = position;
                    Log.d("UNREAD", "======" + position + "======");
                    Log.d("GET_UNREAD_POSITION", "Text = " + CHAT_DATA.getChat());
                    Log.d("GET_UNREAD_POSITION", "position = " + position);
                }
                // A value of -1 means no unread marker. Once set, the position persists across
                // binds until another row flagged as unread start is bound.
                if (mUnreadPosition != -1) {
                    if (position == mUnreadPosition) {
                        VH.frameUnread.setVisibility(View.VISIBLE);
                        Log.d("SET_UNREAD_POSITION", "Text = " + CHAT_DATA.getChat());
                        Log.d("SET_UNREAD_POSITION", "position = " + position);
                    } else {
                        VH.frameUnread.setVisibility(View.GONE);
                    }
                } else {
                    VH.frameUnread.setVisibility(View.GONE);
                }

                //check type
                if (CHAT_DATA.getType() != null && CHAT_DATA.getType().equals(CHAT_TYPE.KEY_FREECALL.getValue())) {
                    // Free-call row: the call_from value becomes the click tag, and the receiver
                    // click listener passes it to freeCall unless it begins with "http" or "img_".
                    VH.ivFreeCallRecipient.setVisibility(View.VISIBLE);
                    VH.ivReceiverImg.setVisibility(View.GONE);
                    VH.frameReceiverFile.setVisibility(View.GONE);
                    VH.tvReceiveMessage.setVisibility(View.VISIBLE);
                    VH.richLinkReceiverUrl.setVisibility(View.GONE);
                    VH.tvReceiveTranslation.setVisibility(View.GONE);
                    VH.frameChatReceiver.setTag(CHAT_DATA.getCall_from());
                } else if (CHAT_DATA.getType() != null && CHAT_DATA.getType().equals(CHAT_TYPE.KEY_CHAT_TYPE_IMAGE.getValue())) {
                    VH.ivFreeCallRecipient.setVisibility(View.GONE);
                    VH.ivReceiverImg.setVisibility(View.VISIBLE);
                    // Clears any image left from the holder's previous message before Glide starts
                    // loading the new one.
                    VH.ivReceiverImg.setImageResource(0);

                    //Image
                    GlideConfiguration.setGlideImageChat(mContext, CHAT_DATA.getChat(), VH.ivReceiverImg);

                    VH.frameReceiverFile.setVisibility(View.GONE);
                    VH.tvReceiveMessage.setVisibility(View.GONE);
                    VH.richLinkReceiverUrl.setVisibility(View.GONE);
                    VH.tvReceiveTranslation.setVisibility(View.GONE);
                    // The "img_" prefix marks the tag as an image for the click listener, which
                    // strips those four characters; for example "img_a.png" yields "a.png" for
                    // displayImageView.
                    VH.frameChatReceiver.setTag("img_" + CHAT_DATA.getChat());

                } else if (CHAT_DATA.getType() != null && CHAT_DATA.getType().equals(CHAT_TYPE.KEY_CHAT_TYPE_FILE.getValue())) {
                    VH.ivFreeCallRecipient.setVisibility(View.GONE);
                    VH.ivReceiverImg.setVisibility(View.GONE);
                    VH.frameReceiverFile.setVisibility(View.VISIBLE);

                    // The chat text holds the file's location, and only its name and extension are
                    // shown in the file frame.
                    VH.tvReceiverFile.setText(UploadImageAndFileUtils.getFileNameAndExtensions(CHAT_DATA.getChat()));

                    VH.tvReceiveMessage.setVisibility(View.GONE);
                    VH.richLinkReceiverUrl.setVisibility(View.GONE);
                    VH.tvReceiveTranslation.setVisibility(View.GONE);

                    // The raw chat text is the tag, so a file whose text starts with "http" opens
                    // through openWebsite when tapped.
                    VH.frameChatReceiver.setTag(CHAT_DATA.getChat());
                } else {
                    VH.ivFreeCallRecipient.setVisibility(View.GONE);
                    VH.ivReceiverImg.setVisibility(View.GONE);
                    VH.frameReceiverFile.setVisibility(View.GONE);
                    VH.tvReceiveMessage.setVisibility(View.VISIBLE);
                    VH.tvReceiveTranslation.setVisibility(View.VISIBLE);

                    // A null tag makes the click listener ignore taps on plain-text bubbles.
                    VH.frameChatReceiver.setTag(null);
                    // A prefix test only: any text beginning with "http" gets a link preview, and
                    // the message text stays visible under it.
                    if (CHAT_DATA.getChat().startsWith("http")) {
                        VH.richLinkReceiverUrl.setVisibility(View.VISIBLE);
                        // Both callbacks are empty, so a preview that fails to load changes
                        // nothing else in the row.
                        VH.richLinkReceiverUrl.setLink(CHAT_DATA.getChat(), new ViewListener() {
                            @Override
                            public void onSuccess(boolean status) {

                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
                    } else {
                        VH.richLinkReceiverUrl.setVisibility(View.GONE);
                    }

                    // Only plain-text rows update mUserText, so free-call, image and file rows
                    // never become the latest user text.
                    if (position > mPositionOfLatestUserText) {
                        mUserText = CHAT_DATA.getChat();
                        mPositionOfLatestUserText = position;
                        Log.d("mUserText", mUserText + " position: " + mPositionOfLatestUserText);
                    }

                }

                //Translation
                String uniqueID = CHAT_DATA.getChat_key();
                // The cache entry, if any, overrides the text set at the top of this branch. This
                // lets a recycled holder show the translated or original form the user last chose.
                TranslatedMessage translatedMessage = mTranslatedMessageList.get(uniqueID);
                if (translatedMessage != null) {
                    // displaySeeTranslation true means the original is on screen and the label
                    // offers the translation; false means the translated text is shown and the
                    // label offers the original.
                    if (translatedMessage.isDisplaySeeTranslation()) {
                        VH.tvReceiveMessage.setText(translatedMessage.getOriginalMsg());
                        VH.tvReceiveTranslation.setText(mChatFragment.getResources().getString(R.string.chat_msg_translation));

                        Log.d("WWuniqueID", position + "seeTran " + translatedMessage.getUniqueID() + " ");
                    } else {
                        VH.tvReceiveMessage.setText(translatedMessage.getTranslatedMsg());
                        VH.tvReceiveTranslation.setText(mChatFragment.getResources().getString(R.string.chat_msg_original));

                        Log.d("WWuniqueID", position + "seeOri " + translatedMessage.getUniqueID() + " ");
                    }
                } else {
                    // With no entry the raw message stays and the label offers a translation,
                    // which is the text the label's click listener checks before fetching one.
                    VH.tvReceiveTranslation.setText(mChatFragment.getResources().getString(R.string.chat_msg_translation));
                }


            } else {

                // Admin messages use the sender half; the receive half is hidden.
                VH.frameSender.setVisibility(View.VISIBLE);
                VH.frameReceive.setVisibility(View.GONE);

                //set text
                VH.tvSenderMessage.setText(CHAT_DATA.getChat());

                // A "Read" caption appears when the record's is_read flag is set and is hidden
                // otherwise, so recycled holders do not keep a stale caption.
                if (CHAT_DATA.getIs_read()) {
                    VH.tvSenderUnread.setVisibility(View.VISIBLE);
                    VH.tvSenderUnread.setText("Read");
                } else {
                    VH.tvSenderUnread.setVisibility(View.GONE);
                }

                //check type
                if (CHAT_DATA.getType() != null && CHAT_DATA.getType().equals(CHAT_TYPE.KEY_FREECALL.getValue())) {
                    VH.ivFreeCall.setVisibility(View.VISIBLE);
                    VH.ivSenderImg.setVisibility(View.GONE);
                    VH.frameSenderFile.setVisibility(View.GONE);
                    VH.tvSenderMessage.setVisibility(View.VISIBLE);
                    VH.richLinkSenderUrl.setVisibility(View.GONE);
                    VH.tvSenderTranslation.setVisibility(View.GONE);
                    // The tag is call_to here, the counterpart of call_from on the user side, and
                    // reaches freeCall through the sender click listener.
                    VH.frameSender.setTag(CHAT_DATA.getCall_to());
                } else if (CHAT_DATA.getType() != null && CHAT_DATA.getType().equals(CHAT_TYPE.KEY_CHAT_TYPE_IMAGE.getValue())) {
                    VH.ivFreeCall.setVisibility(View.GONE);
                    VH.ivSenderImg.setVisibility(View.VISIBLE);
                    VH.ivSenderImg.setImageResource(0);

                    //Image
                    GlideConfiguration.setGlideImageChat(mContext, CHAT_DATA.getChat(), VH.ivSenderImg);

                    VH.frameSenderFile.setVisibility(View.GONE);
                    VH.tvSenderMessage.setVisibility(View.GONE);
                    VH.richLinkSenderUrl.setVisibility(View.GONE);
                    VH.tvSenderTranslation.setVisibility(View.GONE);
                    // Same "img_" tagging as the receive side, read by the sender click listener.
                    VH.frameSender.setTag("img_" + CHAT_DATA.getChat());

                } else if (CHAT_DATA.getType() != null && CHAT_DATA.getType().equals(CHAT_TYPE.KEY_CHAT_TYPE_FILE.getValue())) {
                    VH.ivFreeCall.setVisibility(View.GONE);
                    VH.ivSenderImg.setVisibility(View.GONE);
                    VH.frameSenderFile.setVisibility(View.VISIBLE);

                    VH.tvSenderFile.setText(UploadImageAndFileUtils.getFileNameAndExtensions(CHAT_DATA.getChat()));

                    VH.tvSenderMessage.setVisibility(View.GONE);
                    VH.richLinkSenderUrl.setVisibility(View.GONE);
                    VH.tvSenderTranslation.setVisibility(View.GONE);

                    // As on the receive side, the click tag is the raw chat text.
                    VH.frameSender.setTag(CHAT_DATA.getChat());
                } else {
                    VH.ivFreeCall.setVisibility(View.GONE);
                    VH.ivSenderImg.setVisibility(View.GONE);
                    VH.frameSenderFile.setVisibility(View.GONE);
                    VH.tvSenderMessage.setVisibility(View.VISIBLE);
                    // Plain admin text gets no click tag, so a tap on the bubble does nothing.
                    VH.frameSender.setTag(null);

                    if (CHAT_DATA.getChat().startsWith("http")) {
                        VH.richLinkSenderUrl.setVisibility(View.VISIBLE);
                        VH.richLinkSenderUrl.setLink(CHAT_DATA.getChat(), new ViewListener() {
                            @Override
                            public void onSuccess(boolean b) {

                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
                    } else {
                        VH.richLinkSenderUrl.setVisibility(View.GONE);
                    }

                    // A non-empty chat_original means the message was stored in translated form,
                    // so the label offers the original. With no original, the label is hidden and
                    // cannot be tapped.
                    if (CHAT_DATA.getChat_original() != null && !CHAT_DATA.getChat_original().isEmpty()) {
                        VH.tvSenderTranslation.setText(mChatFragment.getResources().getString(R.string.chat_msg_original));
                        VH.tvSenderTranslation.setVisibility(View.VISIBLE);
                    } else {
                        VH.tvSenderTranslation.setVisibility(View.GONE);
                    }

                    // The admin's latest text prefers the original wording. For example, a row at
                    // position 5 with chat "Hola" and chat_original "Hello" sets mAdminText to
                    // "Hello" and the recorded position to 5.
                    if (position > mPositionOfLatestAdminText) {
                        if (CHAT_DATA.getChat_original() != null && !CHAT_DATA.getChat_original().isEmpty()) {
                            mAdminText = CHAT_DATA.getChat_original();
                        } else {
                            mAdminText = CHAT_DATA.getChat();
                        }
                        mPositionOfLatestAdminText = position;
                    }

                    //Translation
                    String uniqueID = CHAT_DATA.getChat_key();
                    // A cached entry overrides both the message text and the label chosen just
                    // above.
                    TranslatedMessage translatedMessage = mTranslatedMessageList.get(uniqueID);
                    if (translatedMessage != null) {
                        if (translatedMessage.isDisplaySeeTranslation()) {
                            VH.tvSenderMessage.setText(translatedMessage.getOriginalMsg());
                            VH.tvSenderTranslation.setText(mChatFragment.getResources().getString(R.string.chat_msg_translation));
                        } else {
                            VH.tvSenderMessage.setText(translatedMessage.getTranslatedMsg());
                            VH.tvSenderTranslation.setText(mChatFragment.getResources().getString(R.string.chat_msg_original));
                        }
                    }


                }

                //Set Time.
                VH.tvSenderTime.setText(convertToStrTime(CHAT_DATA.getCreate_date()));
            }


        } catch (Exception e) {
            // The exception is only printed; the row keeps whatever state binding reached.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both report zero rows.
        if (mChatList == null) {
            return 0;
        } else if (mChatList.size() == 0) {
            return 0;
        }
        return mChatList.size();
    }

    /**
     * Adds to the shared list and announces only the new last row, so existing rows are not
     * rebound. Scrolling to the new row is left to the caller.
     */
    public void appendBottomPosition(Chat object) {
        mChatList.add(object);
        notifyItemInserted(mChatList.size() - 1);
    }

    /**
     * No range check: a position outside the list throws IndexOutOfBoundsException.
     */
    public Chat getItemChatList(int position) {
        return mChatList.get(position);
    }

    /**
     * The holders' listeners call this with getAdapterPosition(). That value is -1 when the holder
     * is no longer bound, and a position of -1 throws.
     */
    public String getKeyChatList(int position) {
        return mChatList.get(position).getChat_key();
    }


    /**
     * Formats a millisecond timestamp as month, day and 24-hour time in English; for example 0 in
     * a UTC device zone gives "Jan 1, 00:00". A null timestamp throws when it is unboxed for new
     * Date.
     */
    private String convertToStrTime(Long timestamp) {
        String result = "";

        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, HH:mm", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getDefault());
        result = sdf.format(new Date(timestamp));

        return result;
    }

    /**
     * Date only, with the year; for example 0 in a UTC zone gives "Jan 1 1970". No zone is set, so
     * the default zone applies.
     */
    private String convertToStrTimeLayout(Long timestamp) {
        String result = "";


        SimpleDateFormat sdf = new SimpleDateFormat("MMM d yyyy", Locale.ENGLISH);
        result = sdf.format(new Date(timestamp));

        return result;
    }

    /**
     * Uses the same pattern as convertToStrTimeLayout, so a timestamp from today formats to the
     * same string as this result.
     */
    private String getCurrentDateTime() {
        String result = "";

        SimpleDateFormat sdf = new SimpleDateFormat("MMM d yyyy", Locale.ENGLISH);
        result = sdf.format(new Date());

        return result;
    }

    /**
     * Static nested holder: its views are looked up once per inflated row, and its listeners are
     * set once and read the view's tag or text at click time. This lets them follow whatever
     * message is currently bound.
     */
    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        LinearLayout frameSender;
        TextView tvSenderMessage, tvSenderTime, tvSenderTranslation;
        ImageView ivFreeCall;
        LinearLayout frameSenderFile;
        ImageView ivSenderFile;
        TextView tvSenderFile;
        ImageView ivSenderImg;
        ProgressBar loadingProgressSender;
        private RichLinkViewTwitter richLinkSenderUrl;
        private TextView tvSenderUnread;

        LinearLayout frameReceive;
        TextView tvReceiveMessage, tvReceiveTime, tvReceiveTranslation;
        LinearLayout frameChatReceiver;
        ProgressBar loadingProgress;
        ImageView ivFreeCallRecipient;
        LinearLayout frameReceiverFile;
        ImageView ivReceiverFile;
        TextView tvReceiverFile;
        ImageView ivReceiverImg;
        private RichLinkViewTwitter richLinkReceiverUrl;

        FrameLayout frameDatetime;

        TextView tvTime;
        FrameLayout frameUnread;


        /**
         * Chat key of the message last bound into this holder; written by onBindViewHolder and
         * compared in the translation callbacks.
         */
        private String uniqueIdOfVH;

        public ChatViewHolder(View itemView) {
            super(itemView);

            frameSender = itemView.findViewById(R.id.linear_layout_sender);
            tvSenderMessage = itemView.findViewById(R.id.tv_sender_message);
            tvSenderTime = itemView.findViewById(R.id.tv_sender_time);
            tvSenderTranslation = itemView.findViewById(R.id.tv_sender_translation);
            ivFreeCall = itemView.findViewById(R.id.iv_freecall);
            frameSenderFile = itemView.findViewById(R.id.frame_sender_file);
            ivSenderFile = itemView.findViewById(R.id.iv_sender_file);
            tvSenderFile = itemView.findViewById(R.id.tv_sender_file);
            ivSenderImg = itemView.findViewById(R.id.iv_sender_img);
            loadingProgressSender = itemView.findViewById(R.id.progressbar_sender);
            // Tints the sender-side progress spinner with a MULTIPLY filter on its indeterminate
            // drawable.
            loadingProgressSender.getIndeterminateDrawable().setColorFilter(Color.parseColor("#EAEAEA"), PorterDuff.Mode.MULTIPLY);
            tvSenderUnread = itemView.findViewById(R.id.tv_sender_unread);
            richLinkSenderUrl = itemView.findViewById(R.id.rich_link_sender_url);

            // tint the chat bubble backgrounds
            itemView.findViewById(R.id.frame_sender_chat).getBackground().mutate()
                    .setColorFilter(Color.parseColor("#0AACCC"), PorterDuff.Mode.SRC_ATOP);
            // mutate() gives each bubble background its own drawable state, so the tint does not
            // spread to other views sharing the same drawable resource.
            itemView.findViewById(R.id.frame_chat_receiver).getBackground().mutate()
                    .setColorFilter(Color.parseColor("#EAEAEA"), PorterDuff.Mode.SRC_ATOP);

            frameReceive = itemView.findViewById(R.id.item_recipient_message);
            tvReceiveMessage = itemView.findViewById(R.id.tv_recipient_message);
            tvReceiveTime = itemView.findViewById(R.id.tv_receive_time);
            tvReceiveTranslation = itemView.findViewById(R.id.tv_recipient_translation);
            frameChatReceiver = itemView.findViewById(R.id.frame_chat_receiver);
            loadingProgress = itemView.findViewById(R.id.progressbar);
            ivFreeCallRecipient = itemView.findViewById(R.id.iv_freecall_recipient);
            frameReceiverFile = itemView.findViewById(R.id.frame_recipient_file);
            ivReceiverFile = itemView.findViewById(R.id.iv_recipient_file);
            tvReceiverFile = itemView.findViewById(R.id.tv_recipient_file);
            ivReceiverImg = itemView.findViewById(R.id.iv_recipient_img);
            richLinkReceiverUrl = itemView.findViewById(R.id.rich_link_recipient_url);


            // Click dispatch by tag: "http" opens a website, "img_" shows the single image through
            // the fragment, any other non-null tag is handed to freeCall, and a null tag does
            // nothing.
            frameSender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        if (v.getTag().toString().startsWith("http")) {
                            HandigoTools.openWebsite(mContext, v.getTag().toString());
                        } else if (v.getTag().toString().startsWith("img_")) {

                            // Strips the four-character "img_" prefix added during binding to
                            // recover the image location.
                            String url = v.getTag().toString().substring(4);
                            List<String> images = new ArrayList<String>();
                            images.add(url);


                            mChatFragment.displayImageView(images);
                        } else {
                            mChatFragment.freeCall(v.getTag().toString());
                        }
                    }
                }
            });

            // Same dispatch as the sender bubble, applied to the receiver bubble's tag.
            frameChatReceiver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        if (v.getTag().toString().startsWith("http")) {
                            HandigoTools.openWebsite(mContext, v.getTag().toString());
                        } else if (v.getTag().toString().startsWith("img_")) {

                            String url = v.getTag().toString().substring(4);
                            List<String> images = new ArrayList<String>();
                            images.add(url);


                            mChatFragment.displayImageView(images);
                        } else {
                            mChatFragment.freeCall(v.getTag().toString());
                        }
                    }
                }
            });

            // The receive label toggles between three paths: no cache entry (fetch a translation),
            // a cached entry with the label offering translation (fetch again), or a cached entry
            // with the label offering the original (switch back locally).
            tvReceiveTranslation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The key comes from the adapter's list at the current position rather than
                    // uniqueIdOfVH, and it is the value the callbacks later compare against.
                    String uniqueID = mChatAdapter.getKeyChatList(getAdapterPosition());
                    Log.d("uniqueID", " " + uniqueID + " ");
                    final TranslatedMessage translatedMessage = mTranslatedMessageList.get(uniqueID);

                    // Without an entry, a fetch starts only if the label offers a translation. The
                    // spinner replaces the label until the reply arrives.
                    if (translatedMessage == null) {
                        if (tvReceiveTranslation.getText().toString().equals(mChatFragment.getResources().getString(R.string.chat_msg_translation))) {
                            loadingProgress.setIndeterminate(true);
                            loadingProgress.setVisibility(View.VISIBLE);
                            tvReceiveTranslation.setVisibility(View.GONE);

                            final TranslatedMessage finalTranslatedMessage = new TranslatedMessage();
                            finalTranslatedMessage.setUniqueID(uniqueID);
                            // The original is whatever text the bubble shows now, taken from the
                            // view rather than from the Chat record.
                            finalTranslatedMessage.setOriginalMsg(tvReceiveMessage.getText().toString());


                            // The reply is cached under the key first, so a later bind shows the
                            // translated text even if this holder has moved on. The spinner is
                            // hidden and the label restored whether or not the text was updated.
                            mChatFragment.getTranslateToAppLanguage(finalTranslatedMessage.getOriginalMsg(), new OnTranslatorListener() {
                                @Override
                                public void OnTranslatorListener(String data) {
                                    finalTranslatedMessage.setTranslatedMsg(data);
                                    finalTranslatedMessage.setDisplaySeeTranslation(false);
                                    mTranslatedMessageList.put(uniqueID, finalTranslatedMessage);

                                    // the holder may have been rebound to another message meanwhile
                                    if (uniqueIdOfVH.equals(uniqueID)) {


                                        tvReceiveMessage.setText(finalTranslatedMessage.getTranslatedMsg());
                                        tvReceiveTranslation.setText(mChatFragment.getResources().getString(R.string.chat_msg_original));
                                    }

                                    loadingProgress.setVisibility(View.GONE);
                                    tvReceiveTranslation.setVisibility(View.VISIBLE);
                                }
                            });

                        }

                    } else {
                        // This path requests the translation again from the stored original
                        // instead of reusing translatedMsg, then overwrites the same entry.
                        if (tvReceiveTranslation.getText().toString().equals(mChatFragment.getResources().getString(R.string.chat_msg_translation))) {

                            mChatFragment.getTranslateToAppLanguage(translatedMessage.getOriginalMsg(), new OnTranslatorListener() {
                                @Override
                                public void OnTranslatorListener(String data) {
                                    translatedMessage.setTranslatedMsg(data);
                                    translatedMessage.setDisplaySeeTranslation(false);
                                    mTranslatedMessageList.put(uniqueID, translatedMessage);

                                    if (uniqueIdOfVH.equals(uniqueID)) {
                                        tvReceiveMessage.setText(translatedMessage.getTranslatedMsg());
                                        tvReceiveTranslation.setText(mChatFragment.getResources().getString(R.string.chat_msg_original));

                                        loadingProgress.setVisibility(View.GONE);
                                        tvReceiveTranslation.setVisibility(View.VISIBLE);

                                    } else {
                                        loadingProgress.setVisibility(View.GONE);
                                        tvReceiveTranslation.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                        } else if (tvReceiveTranslation.getText().toString().equals(mChatFragment.getResources().getString(R.string.chat_msg_original))) {
                            // Switching back needs no request: the stored original is shown and
                            // the flag set to true, so the next bind of this message also shows
                            // the original.
                            tvReceiveTranslation.setText(mChatFragment.getResources().getString(R.string.chat_msg_translation));
                            translatedMessage.setDisplaySeeTranslation(true);
                            tvReceiveMessage.setText(translatedMessage.getOriginalMsg());
                        }
                    }
                }
            });

            // On the sender side the bubble starts in translated form, so the first tap fetches
            // the original by key and later taps toggle locally between the two stored texts.
            tvSenderTranslation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String uniqueID = mChatAdapter.getKeyChatList(getAdapterPosition());

                    final TranslatedMessage translatedMessage = mTranslatedMessageList.get(uniqueID);
                    // The spinner appears and the label hides before the label text is checked;
                    // the fetch below runs only when the label offers the original.
                    if (translatedMessage == null) {
                        loadingProgressSender.setIndeterminate(true);
                        loadingProgressSender.setVisibility(View.VISIBLE);
                        tvSenderTranslation.setVisibility(View.GONE);
                        if (tvSenderTranslation.getText().toString().equals(mChatFragment.getResources().getString(R.string.chat_msg_original))) {

                            final TranslatedMessage finalTranslatedMessage = new TranslatedMessage();
                            finalTranslatedMessage.setUniqueID(uniqueID);
                            // The translated form is what the bubble currently shows, so it is
                            // taken from the view; the original is filled in when the fragment
                            // replies.
                            finalTranslatedMessage.setTranslatedMsg(tvSenderMessage.getText().toString());

                            mChatFragment.getChatOriginalMessage(uniqueID, new OnTranslatorListener() {
                                @Override
                                public void OnTranslatorListener(String data) {
                                    // the holder may have been rebound to another message meanwhile
                                    if (uniqueIdOfVH.equals(uniqueID)) {
                                        tvSenderMessage.setText(data);
                                        tvSenderTranslation.setText(mChatFragment.getResources().getString(R.string.chat_msg_translation));
                                        tvSenderTranslation.setVisibility(View.VISIBLE);
                                    }
                                    loadingProgressSender.setVisibility(View.GONE);

                                    // This fills the entry that is stored a few lines below, right
                                    // after the request is made, even when a newer adapter has
                                    // replaced the cache since.
                                    finalTranslatedMessage.setOriginalMsg(data);
                                }
                            });


                            // Flag true matches the state the callback leaves the view in, with
                            // the original shown and the label offering translation.
                            finalTranslatedMessage.setDisplaySeeTranslation(true);
                            mTranslatedMessageList.put(uniqueID, finalTranslatedMessage);

                        }

                    } else {
                        // With an entry present, both directions swap the stored texts and flip
                        // the flag without any request.
                        if (tvSenderTranslation.getText().toString().equals(mChatFragment.getResources().getString(R.string.chat_msg_translation))) {
                            tvSenderTranslation.setText(mChatFragment.getResources().getString(R.string.chat_msg_original));
                            translatedMessage.setDisplaySeeTranslation(false);
                            tvSenderMessage.setText(translatedMessage.getTranslatedMsg());

                        } else if (tvSenderTranslation.getText().toString().equals(mChatFragment.getResources().getString(R.string.chat_msg_original))) {
                            tvSenderTranslation.setText(mChatFragment.getResources().getString(R.string.chat_msg_translation));
                            translatedMessage.setDisplaySeeTranslation(true);
                            tvSenderMessage.setText(translatedMessage.getOriginalMsg());
                        }
                    }

                }
            });

            frameDatetime = itemView.findViewById(R.id.frame_datetime);
            tvTime = itemView.findViewById(R.id.tv_show_time);

            // Hidden at the start of every bind and shown only on the row whose position equals
            // mUnreadPosition.
            frameUnread = itemView.findViewById(R.id.frame_unread_message);

        }
    }

    /**
     * Single-method callback delivering one string; the holder uses it both for translated text
     * and for a fetched original message.
     */
    public interface OnTranslatorListener {
        void OnTranslatorListener(String data);
    }
}
