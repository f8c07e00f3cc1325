/*
 * Shows the signed-in hotel admin's chat list from a Firebase path built from the hotel app key,
 * but only when the user has chat and it is enabled. initFragment builds that path, then
 * initRecyclerView registers two value listeners on it. The first rebuilds mListChat from each
 * chat's "status" node and passes it to sortChatData, which puts offline entries ahead of online
 * ones and orders each group by update_date before handing the result to the V2 adapter. The
 * second listener only switches the progress bar and the empty-state text. Typed search text is
 * lowercased and forwarded to the adapter, and onDestroy removes both listeners when the path was
 * set.
 */
package com.zaldelix.handigoconcierge.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.module.fragment.LFIREFragment;
import com.module.model.ChatList;
import com.module.model.ChatStatus;
import com.module.model.HotelAdminUser;
import com.zaldelix.handigoconcierge.R;
import com.zaldelix.handigoconcierge.adapter.ChatListAdapter;
import com.zaldelix.handigoconcierge.adapter.ChatListAdapterV2;
import com.zaldelix.handigoconcierge.conf.SingletonHandigo;
import com.zaldelix.handigoconcierge.customview.SimpleDividerItemDecoration;
import com.zaldelix.handigoconcierge.utils.Enum.CURRENT_FRAGMENT;
import com.zaldelix.handigoconcierge.utils.Shared;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatListFragment extends LFIREFragment {
    private HotelAdminUser mHotelAdminUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_list_fragment, container, false);
    }

    private static final String TAG = "ChatListActivity";
    private final String REF_CHAT_LIST = "chat_list";


    private RecyclerView mChatListRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private ChatListAdapter mChatListAdapter;
    private ChatListAdapterV2 mChatListAdapterV2;
    private String PATH_CHAT_LIST;

    private ValueEventListener mListenerStatus;
    private ValueEventListener mListenerLoading;


    @Override
    protected void initFragment() {
        mHotelAdminUser = Shared.getUser(getActivity());
        // Either early return leaves PATH_CHAT_LIST null and creates no adapter, listeners or
        // search watcher, and onDestroy relies on that null.
        if (!mHotelAdminUser.isChat()) {
            return;
        }
        if (!mHotelAdminUser.isChatEnable()) {
            return;
        }

        // For a hotel app key "abc" the path becomes "hotel_id:abc/chat_list".
        PATH_CHAT_LIST = "hotel_id:" + mHotelAdminUser.getHotelAppKey() + "/chat_list";

        // initRecyclerView must run before initSearch, because the search watcher calls
        // mChatListAdapterV2, which is only created there.
        initRecyclerView();
        initSearch();
        SingletonHandigo.getInstance().setCurrentFragment(CURRENT_FRAGMENT.FRAGMENT_CHATLIST.getValue());
    }

    private void initSearch() {
        EditText edtSearch = (EditText) findViewById(R.id.edt_search);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mChatListAdapterV2.search(s.toString().toLowerCase());
            }
        });
    }

    private void initRecyclerView() {

        // keepSynced makes the Firebase client keep this path's local cache up to date even while
        // no listener is attached.
        getDatabaseRef().child(PATH_CHAT_LIST).keepSynced(true);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        // Reverse layout draws adapter position 0 at the bottom with later positions above it, and
        // stackFromEnd anchors the content to the end of the list.
        mLinearLayoutManager.setStackFromEnd(true);
        mLinearLayoutManager.setReverseLayout(true);
        mChatListRecyclerView = (RecyclerView) findViewById(R.id.lv_content);
        mChatListRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        mChatListRecyclerView.setLayoutManager(mLinearLayoutManager);

        mChatListAdapterV2 = new ChatListAdapterV2(getActivity(), new ArrayList<ChatStatus>());
        mChatListRecyclerView.setAdapter(mChatListAdapterV2);

        mListenerStatus = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Callbacks can arrive after the fragment is detached, and then there is no
                // activity or view to update.
                if(!isAdded())
                    return;
                // Every event delivers the full contents of the path, so the list is rebuilt from
                // scratch each time.
                mListChat.clear();
                if (dataSnapshot.exists()) {
                    final Long childCount = dataSnapshot.getChildrenCount();
                    // countKey counts every child, including ones skipped for a missing status, so
                    // sorting still runs exactly once, on the last child; with 3 children it runs
                    // when countKey is 3. The Long childCount is unboxed for the comparison.
                    int countKey = 1;
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        // Only the "status" child of each chat is read, and a chat without one is
                        // left out of the list.
                        final ChatStatus chatStatus = postSnapshot.child("status").getValue(ChatStatus.class);
                        if (chatStatus != null) {
                            // The node key identifies the chat, since the status object itself
                            // does not carry it.
                            chatStatus.setKey_firebase(postSnapshot.getKey());
                            mListChat.add(chatStatus);
                        }

                        // sort once the last child has been read
                        if (childCount == countKey) {
                            sortChatData();
                        }
                        countKey++;
                    }
                } else {
                    // With no chats left, the empty list still has to reach the adapter.
                    sortChatData();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        getDatabaseRef().child(PATH_CHAT_LIST).addValueEventListener(mListenerStatus);

        // When items move and the last fully visible position is within 2 of the item count, the
        // list jumps to the last position. With 10 items and position 8 visible, 10 - 8 = 2, so it
        // scrolls to 9; with position 6 visible it stays put.
        mChatListAdapterV2.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                int messageCount = mChatListAdapterV2.getItemCount();
                if (Math.abs(messageCount - mLinearLayoutManager.findLastCompletelyVisibleItemPosition()) < 3) {
                    mChatListRecyclerView.scrollToPosition(messageCount - 1);

                }
            }
        });

        // A zero change duration makes updated rows redraw without the item animator's change
        // animation.
        mChatListRecyclerView.getItemAnimator().setChangeDuration(0);

        // addValueEventListener returns the listener it was given, so it can be kept for removal
        // in onDestroy.
        mListenerLoading = getDatabaseRef().child(PATH_CHAT_LIST).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(!isAdded())
                    return;
                int countOffline = 0;
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    ChatList chatList = postSnapshot.getValue(ChatList.class);
                    // A child whose status or offline flag is missing throws NullPointerException
                    // here, which is swallowed, so that child counts as not offline.
                    try {
                        if (chatList.getStatus().getIs_offline())
                            countOffline++;
                    } catch (NullPointerException e) {
                    }
                }
                // The empty-state text is hidden only if at least one chat is not offline. With 4
                // children all offline, countOffline equals 4, so "not found" is shown, as it is
                // for an empty path.
                if (dataSnapshot.exists() && (countOffline != dataSnapshot.getChildrenCount())) {
                    if (dataSnapshot.exists()) {
                        findViewById(R.id.prog_loading).setVisibility(View.GONE);
                        findViewById(R.id.tv_room_list_not_found).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.prog_loading).setVisibility(View.GONE);
                    findViewById(R.id.tv_room_list_not_found).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Errors hide the spinner and show the database message as a toast, again only
                // while the fragment is attached.
                if (!isAdded()) {
                    return;
                }
                findViewById(R.id.prog_loading).setVisibility(View.GONE);
                Toast.makeText(getActivity(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Null when the user has no chat, in which case nothing was registered.
        if (PATH_CHAT_LIST != null) {
            getDatabaseRef().child(PATH_CHAT_LIST).removeEventListener(mListenerStatus);
            getDatabaseRef().child(PATH_CHAT_LIST).removeEventListener(mListenerLoading);
        }
        super.onDestroy();
    }


    /**
     * Filled by the status listener and read by sortChatData; it is cleared on every snapshot.
     */
    List<ChatStatus> mListChat = new ArrayList<>();
    /**
     * Splits by getIs_offline, sorts each group ascending by update_date, then joins offline
     * before online. Offline dates [5, 2] and online [null, 3] become [2, 5, null, 3], because
     * Boolean.compare(false, true) is negative and puts the undated entry first.
     */
    private void sortChatData() {

        List<ChatStatus> listHasAgent = new ArrayList<>();
        List<ChatStatus> listHasAgentOffline = new ArrayList<>();
        List<ChatStatus> listHasAgentOnline = new ArrayList<>();

        for (int i = 0; i < mListChat.size(); i++) {

            if (mListChat.get(i).getIs_offline()) {
                listHasAgentOffline.add(mListChat.get(i));
            } else {
                listHasAgentOnline.add(mListChat.get(i));
            }
        }

        Collections.sort(listHasAgentOffline, new Comparator<ChatStatus>() {
            @Override
            public int compare(ChatStatus lhs, ChatStatus rhs) {
                // Entries with a null update_date are not ordered by date. They come before the
                // dated ones.
                if (lhs.getUpdate_date() != null && rhs.getUpdate_date() != null) {
                    return lhs.getUpdate_date().compareTo(rhs.getUpdate_date());
                } else {
                    return Boolean.compare(lhs.getUpdate_date() != null, rhs.getUpdate_date() != null);
                }
            }
        });

        // Uses the same ordering as the offline comparator.
        Collections.sort(listHasAgentOnline, new Comparator<ChatStatus>() {
            @Override
            public int compare(ChatStatus lhs, ChatStatus rhs) {
                if (lhs.getUpdate_date() != null && rhs.getUpdate_date() != null) {
                    return lhs.getUpdate_date().compareTo(rhs.getUpdate_date());
                } else {
                    return Boolean.compare(lhs.getUpdate_date() != null, rhs.getUpdate_date() != null);
                }
            }
        });


        // The result always holds the offline group first, followed by the online group.
        if (listHasAgentOffline.size() > 0) {
            listHasAgent.addAll(listHasAgentOffline);
        }

        if (listHasAgentOnline.size() > 0) {
            listHasAgent.addAll(listHasAgentOnline);
        }

        // An empty snapshot also reaches here, so the adapter receives an empty list and clears
        // its rows.
        mChatListAdapterV2.addAllDataChat(listHasAgent);
    }

}
