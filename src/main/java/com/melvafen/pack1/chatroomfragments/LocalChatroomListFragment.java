/*
 * Displays the nearby chatroom list or, when there is none, an empty state with a map, a pulsing
 * image and a start-chat button. onCreateView wires the views and chooses between the two states
 * from the list kept by the application class. onActivityCreated then takes the map from the
 * activity and lets BaseFragment set it up. A swipe posts a PulltoRefreshEvent on the application
 * bus instead of reloading here. The two no-data events slide in the start-chat button after a
 * delay, and the first also changes its text and image.
 */
package com.melvafen.pack1.chatroomfragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvafen.MelvafenApplicationClass;
import com.melvafen.R;
import com.melvafen.pack0.adapter.ChatRoomListRecyclerViewAdapter;
import com.melvafen.pack0.modelclasses.Chatroom;
import com.melvafen.pack0.modelclasses.DataNotFoundEventForBothChats;
import com.melvafen.pack0.modelclasses.LocalChatDataNotFoundStartAnatherChatEvent;
import com.melvafen.pack0.modelclasses.PulltoRefreshEvent;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.pack1.chatroom.Screen2CreateChatRoomActivity;
import com.google.android.gms.maps.MapFragment;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Shows the chatroom list held by MelvafenApplicationClass. When that list is null, it shows the
 * map and finding-friends state instead. It receives bus events only between onAttach and
 * onDetach.
 */
public class LocalChatroomListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Read from MelvafenApplicationClass on each setAdapterToRecyclerView call; null selects the
     * empty state.
     */
    private ArrayList<Chatroom> mAllChatroomResponce;
    private ChatRoomListRecyclerViewAdapter mChatRoomListRecyclerViewAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    private View view;
    private ImageView imgAnimationImage;
    private RelativeLayout relLayMapContainer, relLayFindingFriendsContainer;
    /**
     * Static, so every instance of this class shares it, and it points at the button of the most
     * recently created view; the delayed slide-in reaches the button through this field.
     */
    private static ImageButton imgStartAChat;
    private TextView tvChatsNeaerBy;
    private static final String NO_MORE_CHATS_NEARBY = "NO MORE CHATS NEARBY";

    /**
     * The text and image change at once, but the button itself appears only when the delayed
     * slide-in in performAnimation starts.
     */
    @Subscribe
    public void onInAppNotificationReciaved(
            LocalChatDataNotFoundStartAnatherChatEvent localChatDataNotFoundStartAnatherChatEvent) {
        tvChatsNeaerBy.setText(NO_MORE_CHATS_NEARBY);
        imgStartAChat.setImageResource(R.drawable.img_start_anather_chat);
        performAnimation();
    }

    @Subscribe
    public void onInAppNotificationReciaved(
            DataNotFoundEventForBothChats dataNotFoundEvent) {
        performAnimation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        
        // A view from an earlier onCreateView may still sit in its old parent, so it is detached
        // before a new one is inflated.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // If inflation throws InflateException, the exception is swallowed and view keeps whatever
        // it held before, which the calls below then use.
        try {
            view = inflater.inflate(R.layout.fragment_layout_for_local_chat, container, false);
        } catch (InflateException e) {
        }
        // initialiseViews must run first, because setAdapterToRecyclerView uses the recycler view,
        // containers and image that it looks up.
        initialiseViews(view);
        setAdapterToRecyclerView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map fragment is found in the activity's platform FragmentManager, not this support
        // fragment's. googleMap must be set here before initialiseMap, which dereferences it.
        googleMap = ((MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map_local_chats)).getMap();
        initialiseMap();
    }

    // function to set adapter to recycler view
    private void setAdapterToRecyclerView() {
        // A non-null list, even an empty one, shows the list and hides the map and finding-friends
        // containers. Null shows both containers, starts the pulse and removes any adapter.
        mAllChatroomResponce = MelvafenApplicationClass.getAllChatRoomListResponce();
        if (mAllChatroomResponce != null) {
            recyclerView.setVisibility(View.VISIBLE);
            relLayMapContainer.setVisibility(View.GONE);
            relLayFindingFriendsContainer.setVisibility(View.GONE);
            // Both branches build a new adapter over the current list, so each call binds a fresh
            // adapter whether or not one existed.
            if (mChatRoomListRecyclerViewAdapter == null) {
                mChatRoomListRecyclerViewAdapter = new ChatRoomListRecyclerViewAdapter(getActivity(), mAllChatroomResponce);
            } else if (mChatRoomListRecyclerViewAdapter != null && mAllChatroomResponce != null) {
                mChatRoomListRecyclerViewAdapter = new ChatRoomListRecyclerViewAdapter(getActivity(), mAllChatroomResponce);
            }
            recyclerView.setAdapter(mChatRoomListRecyclerViewAdapter);
            imgAnimationImage.setVisibility(View.GONE);
        } else {
            performPulseAnimation();
            recyclerView.setVisibility(View.GONE);
            relLayMapContainer.setVisibility(View.VISIBLE);
            relLayFindingFriendsContainer.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(null);
        }
    }

    // function to initialise views
    private void initialiseViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_chatrooms);
        relLayMapContainer = (RelativeLayout) view.findViewById(R.id.rel_lay_map_container);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipe_container);
        imgAnimationImage = (ImageView) rootView.findViewById(R.id.img_animate_image);
        tvChatsNeaerBy = (TextView) rootView.findViewById(R.id.tv_finding_friends);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Transparent colours make the refresh indicator invisible.
        mSwipeRefreshLayout.setColorSchemeColors(Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT);
        mSwipeRefreshLayout.setEnabled(true);
        // Start chat button
        imgStartAChat = (ImageButton) view.findViewById(R.id.img_btn_start_chat);
        relLayFindingFriendsContainer = (RelativeLayout) view.findViewById(R.id.rel_lay_finding_friends_container);
        imgStartAChat.setOnClickListener(this);
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onRefresh() {
        // The fragment only announces the swipe on the application bus; the reload is done by
        // whichever subscriber handles PulltoRefreshEvent.
        MelvafenApplicationClass.getEventBus().post(new PulltoRefreshEvent());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onAttach, so the @Subscribe handlers stop receiving
        // events once the fragment leaves its activity.
        MelvafenApplicationClass.getEventBus().unregister(this);
        try {
            // Clears the support Fragment's private mChildFragmentManager by reflection, so a
            // later attach starts without the old child manager. If the field is missing or access
            // is refused, detach fails with a RuntimeException.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MelvafenApplicationClass.getEventBus().register(this);
    }

    // function to perform animation
    private void performAnimation() {
        try {
            // new Handler() binds to the calling thread's looper, and the runnable runs there 3000
            // ms later. If that thread has no looper, the constructor throws, and the catch below
            // prints it.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // the user may have left the screen meanwhile
                    if (getActivity() == null) {
                        return;
                    }
                    final Animation btnAnimationZoomOut = AnimationUtils
                            .loadAnimation(getActivity(), R.anim.abc_slide_in_bottom);
                    // onAnimationStart makes the button visible, so it becomes visible at the
                    // moment the slide-in begins.
                    imgStartAChat.startAnimation(btnAnimationZoomOut);
                    btnAnimationZoomOut
                            .setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(
                                        Animation animation) {
                                    imgStartAChat
                                            .setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(
                                        Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(
                                        Animation animation) {

                                }
                            });
                }

            }, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the start-chat button is given this listener here; any other id falls through to
        // default.
        switch (v.getId()) {
            case R.id.img_btn_start_chat:
                Intent intentCreateChatRoom = new Intent(getActivity(), Screen2CreateChatRoomActivity.class);
                Utilities.startNewActivity(getActivity(), intentCreateChatRoom);
                break;
            default:
                break;
        }
    }

    // Pulse animation
    private void performPulseAnimation() {
        // The pulse repeats without end. If the animation does end, onAnimationEnd loads and
        // starts a new one on the same image, so the empty-state image keeps pulsing.
        Animation btnAnimationZoomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);
        btnAnimationZoomIn.setRepeatCount(Animation.INFINITE);
        imgAnimationImage.startAnimation(btnAnimationZoomIn);
        btnAnimationZoomIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                performPulseAnimation();
            }
        });
    }
}
