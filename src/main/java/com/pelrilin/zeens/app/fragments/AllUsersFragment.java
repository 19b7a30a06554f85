/*
 * Shows a grid of users passed in at creation and opens a profile when one is tapped. newInstance
 * stores the private and public lists by reference. onCreateView inflates the layout and defers
 * choosing the column count until the grid's width is known. onViewCreated wires the back button
 * and fills the adapter with public users first, then private ones. Tapping the signed-in user
 * opens their own profile, while any other user opens the other-user profile, both pushed in the
 * current tab.
 */
package com.pelrilin.zeens.app.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.fragments.abstr.BaseFallbackFragment;
import com.pelrilin.zeens.data.bean.User;
import com.pelrilin.zeens.services.UserService;
import com.pelrilin.zeens.widget.adapters.UsersRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AllUsersFragment extends BaseFallbackFragment implements UsersRecyclerAdapter.UserListener {

    protected RecyclerView.LayoutManager mLayoutManager;

    RecyclerView usersRecyclerView;
    ImageView backButton;

    /**
     * Only newInstance replaces these lists; a fragment built through the no-argument constructor
     * keeps these two empty lists.
     */
    List<User> listPrivateUser = new ArrayList<User>();
    List<User> listPublicUser = new ArrayList<User>();

    public static AllUsersFragment newInstance(List<User> listPrivateUser, List<User> listPublicUser) {
        AllUsersFragment allUserFrag = new AllUsersFragment();
        allUserFrag.listPrivateUser = listPrivateUser;
        allUserFrag.listPublicUser = listPublicUser;
        return allUserFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // backButton is looked up in onCreateView, which runs before this method, so it is already
        // set here.
        this.backButton.setVisibility(View.VISIBLE);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation is delegated to the host activity rather than handled by this
                // fragment.
                getActivity().onBackPressed();
            }
        });

        // The adapter gets its own listener instead of this fragment, so taps go through the
        // saved-user check below.
        usersRecyclerView.setAdapter(new UsersRecyclerAdapter(this.getActivity(), new UsersRecyclerAdapter.UserListener() {
            @Override
            public void onItemClick(User user) {
                // Compares against the user stored by UserService, so the signed-in user gets
                // their own profile screen rather than the other-user view.
                if (user.equals(UserService.getSavedUser())){
                    ProfilFragment profilFragment = ProfilFragment.newInstance();
                    pushFragmentInCurrentTab(profilFragment);
                } else {
                    ProfilOtherUserFragment profilFragment = new ProfilOtherUserFragment();
                    profilFragment.setOtherUser(user);
                    pushFragmentInCurrentTab(profilFragment);
                }
            }

            @Override
            public void shouldDisplayAllButton() {

            }
        }));
        ((UsersRecyclerAdapter) this.usersRecyclerView.getAdapter()).reloadWithUsers(listPublicUser, listPrivateUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_users, container, false);
        usersRecyclerView = (RecyclerView) view.findViewById(R.id.usersRecyclerView);
        this.backButton = (ImageView) view.findViewById(R.id.backButton);

        // Queued on the view so it runs after layout, when getWidth returns the measured width
        // instead of 0.
        usersRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                int width = usersRecyclerView.getWidth();
                // Each column needs one cell plus padding on both sides; for example, a 1080 px
                // list with 300 px cells and 20 px padding gives 1080 / 340 = 3 columns.
                int spanCount = width / (getResources().getDimensionPixelSize(R.dimen.userCellWidth) + getResources().getDimensionPixelSize(R.dimen.userCellPadding) * 2);

                // Math.max keeps at least one column when the list is narrower than a single
                // padded cell.
                mLayoutManager = new GridLayoutManager(getActivity(), Math.max(1, spanCount));
                usersRecyclerView.setLayoutManager(mLayoutManager);

            }
        });

        return view;
    }

    public static ProfilOtherUserFragment newInstance() {
        ProfilOtherUserFragment fragment = new ProfilOtherUserFragment();
        return fragment;
    }


    @Override
    public Boolean isActionBarIconVisible() {
        return true;
    }

    @Override
    public Boolean isActionBarVisible() {
        return false;
    }

    @Override
    public void onItemClick(User user) {
        // Always opens the other-user profile, without the saved-user check that the adapter's
        // listener applies.
        ProfilOtherUserFragment profilFragment = new ProfilOtherUserFragment();
        profilFragment.setOtherUser(user);
        pushFragmentInCurrentTab(profilFragment);
    }

    @Override
    public void shouldDisplayAllButton() {

    }
}
