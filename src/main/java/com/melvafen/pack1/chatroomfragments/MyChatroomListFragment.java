/*
 * Shows the user's own chatrooms from DatabaseManager or, when that list is null, an empty state
 * with a map, a pulsing image and buttons to start or join a chat. onCreateView wires the views
 * and chooses the state. onActivityCreated then sets up the map through BaseFragment, whose stored
 * coordinates later go into the nearby-friends request. A JoinLocalChatEvent on the application
 * bus reveals the finding-friends area, slides in the join button and asks the server for the
 * nearby count. Failed requests are retried while Utilities.shouldRetry allows, and a successful
 * count is written into the text. Bus handlers are live from onAttach to onDetach.
 */
package com.melvafen.pack1.chatroomfragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.melvafen.pack0.database.DatabaseManager;
import com.melvafen.pack0.modelclasses.Chatroom;
import com.melvafen.pack0.modelclasses.DataNotFoundEventForBothChats;
import com.melvafen.pack0.modelclasses.DeleteIphemeralChatroomsEvent;
import com.melvafen.pack0.modelclasses.JoinLocalChatEvent;
import com.melvafen.pack0.modelclasses.NearByFriendsResponce;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.network.WebserviceBuilder;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.pack1.chatroom.Screen1ChatRoomListActivityMain;
import com.melvafen.pack1.chatroom.Screen2CreateChatRoomActivity;
import com.google.android.gms.maps.MapFragment;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressWarnings("static-access")
public class MyChatroomListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private ArrayList<Chatroom> mMyChatroomResponce;
    private ChatRoomListRecyclerViewAdapter mChatRoomListRecyclerViewAdapter;
    private RecyclerView recyclerView;
    private ImageView imgAnimationImage;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    private View view;
    private RelativeLayout relLayMapContainer, relLayFindingFriendsContainer;
    /**
     * Static, so every instance shares both buttons, and they point at those of the most recently
     * created view; the animations and the JoinLocalChatEvent handler reach them through these
     * fields.
     */
    private static ImageButton imgJoinLocalChat, imgStartAChat;
    private TextView tvFindingChats;
    // failures in a row of the nearby-count request, for Utilities.shouldRetry
    private int mNearbyCountFailures;
    private final String STUDENTS_NEARBY = "STUDENTS NEARBY";

    @Subscribe
    public void onInAppNotificationReciaved(
            DataNotFoundEventForBothChats dataNotFoundEventForBothChats) {
        performAnimation();
    }

    @Subscribe
    public void onInAppNotificationReciaved(
            JoinLocalChatEvent joinLocalChatEvent) {
        // Reveals the finding-friends area, hides the start button, slides in the join button and
        // starts the count request, which later fills tvFindingChats. The views from onCreateView
        // must already exist when this event arrives.
        relLayFindingFriendsContainer.setVisibility(View.VISIBLE);
        imgStartAChat.setVisibility(View.INVISIBLE);
        applyDownAnimation(imgJoinLocalChat);
        callgetNearbyfriendsCountAsynkTask();
    }

    @Subscribe
    public void onInAppNotificationReciaved(
            DeleteIphemeralChatroomsEvent deleteIphemeralChatroomsEvent) {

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
        // If inflation throws InflateException, the exception is swallowed and view keeps its
        // earlier value for the lookups below.
        try {
            view = inflater.inflate(R.layout.fragment_layout_for_my_chat,
                    container, false);
        } catch (InflateException e) {
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.list_chatrooms);
        relLayMapContainer = (RelativeLayout) view.findViewById(R.id.rel_lay_map_container);
        imgStartAChat = (ImageButton) view.findViewById(R.id.img_btn_start_chat);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        relLayFindingFriendsContainer = (RelativeLayout) view.findViewById(R.id.rel_lay_finding_friends_container);
        imgJoinLocalChat = (ImageButton) view.findViewById(R.id.img_btn_join_local_chat);
        tvFindingChats = (TextView) view.findViewById(R.id.tv_finding_friends);
        imgAnimationImage = (ImageView) view.findViewById(R.id.img_animate_image);
        imgStartAChat.setOnClickListener(this);
        imgJoinLocalChat.setOnClickListener(this);// Join chat
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT);
        // Swipe-to-refresh is switched off for this list, unlike the nearby list.
        mSwipeRefreshLayout.setEnabled(false);
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // A non-null list, even an empty one, shows the list and hides both containers. Null shows
        // the map container and starts the pulse, but leaves the finding-friends container as the
        // layout set it until a JoinLocalChatEvent arrives.
        mMyChatroomResponce = DatabaseManager.getInstance()
                .getMyChatrooms();
        if (mMyChatroomResponce != null) {
            recyclerView.setVisibility(View.VISIBLE);
            relLayFindingFriendsContainer.setVisibility(View.GONE);
            relLayMapContainer.setVisibility(View.GONE);
            mChatRoomListRecyclerViewAdapter = new ChatRoomListRecyclerViewAdapter(
                    getActivity(), mMyChatroomResponce);
            recyclerView.setAdapter(mChatRoomListRecyclerViewAdapter);
        } else {
            recyclerView.setVisibility(View.GONE);
            relLayMapContainer.setVisibility(View.VISIBLE);
            performPulseAnimation();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the map with id map_my_chats. googleMap must be set before initialiseMap, which
        // reads it and stores the coordinates later sent by callgetNearbyfriendsCountAsynkTask.
        googleMap = ((MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map_my_chats)).getMap();
        initialiseMap();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onAttach, so no bus events reach this fragment after it
        // leaves its activity.
        MelvafenApplicationClass.getEventBus().unregister(this);
        try {
            // Clears the support Fragment's private child fragment manager by reflection; a
            // missing field or refused access turns into a RuntimeException during detach.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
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
        // Unlike the nearby list's version, the slide-in starts at once, with no delay and no
        // check for a detached activity.
        final Animation btnAnimationZoomOut = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_bottom);
        imgStartAChat.startAnimation(btnAnimationZoomOut);
        btnAnimationZoomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                imgStartAChat.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(
                    Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
    }

    // Down animation
    protected void applyDownAnimation(ImageButton imgBtn) {
        // The animation gets a fixed 1000 ms duration and is started on imgJoinLocalChat, which is
        // made visible straight away.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_top);
        animation.setDuration(1000);
        imgJoinLocalChat.startAnimation(animation);
        imgJoinLocalChat.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Join is handed to the hosting activity, which must be a Screen1ChatRoomListActivityMain
        // or the cast throws ClassCastException.
        switch (v.getId()) {
            case R.id.img_btn_start_chat:
                Intent intentCreateChatRoom = new Intent(getActivity(), Screen2CreateChatRoomActivity.class);
                Utilities.startNewActivity(getActivity(), intentCreateChatRoom);
                break;
            case R.id.img_btn_join_local_chat:
                ((Screen1ChatRoomListActivityMain) getActivity())
                        .onJoinAchatClicked();
                break;
            default:
                break;
        }
    }

    // Web service to getnear by friends
    private void callgetNearbyfriendsCountAsynkTask() {
        // 1 is the preference key of the user id
        int userId = (Integer) MyPrefManager.getData(getActivity(), 1);
        // The request sends the user id as a string, along with the coordinate strings that
        // initialiseMap read; these are null when no position was stored.
        WebserviceBuilder.NearbyFriendsInterface nearbyFriendsApi = ServiceClient
                .getInstance().getClient(getActivity(), WebserviceBuilder.NearbyFriendsInterface.class);
        nearbyFriendsApi.nearbyFriends(String.valueOf(userId),
                strLatitude, strLongitude,
                new Callback<NearByFriendsResponce>() {

                    @Override
                    public void success(
                            NearByFriendsResponce byFriendsResponce,
                            Response response) {
                        // A success resets the run of failures, so a later request starts counting
                        // from zero.
                        mNearbyCountFailures = 0;
                        checkFriendsResponceAndShowAlert(byFriendsResponce);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failed request is sent again while Utilities.shouldRetry allows it.
                        // Other failures are dropped.
                        if (Utilities.shouldRetry(getActivity(), ++mNearbyCountFailures)) {
                            // Each retry is a full new request with the same inputs. The counter
                            // is raised before shouldRetry sees it, so the first failure passes 1
                            // and the second passes 2.
                            callgetNearbyfriendsCountAsynkTask();
                        }
                    }
                });
    }

    // Shows the nearby student count when the request succeeded
    protected void checkFriendsResponceAndShowAlert(
            NearByFriendsResponce byFriendsResponce) {
        // Only status 1 updates the text: for example, a nearByCount of 4 gives "4 STUDENTS
        // NEARBY". Any other status leaves the text unchanged.
        switch (byFriendsResponce.Status.status) {
            case 1:
                tvFindingChats.setText(byFriendsResponce.NearByFriends.nearByCount
                        + " " + STUDENTS_NEARBY);
                break;
        }
    }

    // Pulse animation
    private void performPulseAnimation() {
        // The pulse repeats without end. If the animation does end, onAnimationEnd starts a new
        // one on the same image.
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
