/*
 * Fetches the signed-in user's purchase records once per request, fills three parallel lists from
 * them, and lets the adapter draw those lists as rows. onActivityCreated builds the store, the
 * database root, the list and the adapter, sets up the click gate and starts the first getData.
 * The host's refresh listener starts each later fetch. Each fetch clears the lists before
 * refilling them, then showList chooses between the list and the empty-library text and tells the
 * adapter to redraw. A click reads the same index from all three lists, so they must always be the
 * same length.
 */
package com.dorvivia.booksmountain;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * "My Library": the user's purchases from USERS_V1/<UUID>/purchasedNotes with the days of
 * validity left. A valid item opens its file in BrowserActivity; an expired one does not open.
 */
public class PurchasedProduct1 extends Fragment {

    /**
     * Supplies the UUID that selects the user's node in getData; it is set in onActivityCreated.
     */
    TinyDB tinydb;
    /**
     * Root of the database; getData walks from it down to the purchase list.
     */
    DatabaseReference databaseReference;
    ListView lv;
    TextView tvEmptyLibrary;
    /**
     * Reads the fragment's three lists directly, so it must be notified after they change.
     */
    MyBaseAdapter adapter;
    /**
     * Parallel lists: index i of each describes the same purchase.
     */
    ArrayList<String> nameList = new ArrayList<>();
    ArrayList<String> urlList = new ArrayList<>();
    /**
     * Whole days left for each purchase. A value above zero makes the row openable and shows a
     * count; zero or less shows Expired.
     */
    ArrayList<Long> daysRemainingList = new ArrayList<>();

    public static PurchasedProduct1 newInstance() {
        return new PurchasedProduct1();
    }

    /**
     * The cast requires MainActivity as host. Its onResume calls this listener, so the library
     * reloads whenever the user comes back to the main screen, e.g. after a purchase.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setBookshelfFragmentRefreshListener(new MainActivity.FragmentRefreshListener() {
            @Override
            public void onRefresh() {
                // The listener is set before the views exist; nothing to reload until then.
                if (lv != null)
                    getData();
            }
        });
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_purchased_product, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getData needs both of these fields, so they are set before the first call below.
        tinydb = new TinyDB(getActivity().getApplicationContext());
        databaseReference = FirebaseDatabase.getInstance().getReference();

        // getView() returns the view built in onCreateView, so it is non-null here.
        lv = (ListView) getView().findViewById(R.id.lvLibrary);
        tvEmptyLibrary = (TextView) getView().findViewById(R.id.tvEmptyLibrary);

        adapter = new MyBaseAdapter();
        lv.setAdapter(adapter);

        // position indexes all three lists at once, which relies on them staying aligned.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is the same test the row text uses: 0 days counts as expired, and 1 day
                // still opens.
                if (daysRemainingList.get(position) > 0) {
                    Intent i = new Intent(getActivity(), BrowserActivity.class);
                    i.putExtra("DATA", urlList.get(position));
                    i.putExtra("TITLE", nameList.get(position));
                    startActivity(i);
                    // It is called right after startActivity so the custom enter and exit
                    // animations apply to this transition.
                    getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);
                } else {
                    makeToast("Validity expired for this item", true);
                }
            }
        });

        getData();
    }

    /**
     * A single-value read: one fetch per call and no live updates, so later changes appear only on
     * the next refresh.
     */
    private void getData() {
        databaseReference.child("USERS_V1").child(tinydb.getString("UUID")).child("purchasedNotes")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The fragment may be gone by the time the answer arrives.
                        if (!isAdded())
                            return;
                        // Clearing first keeps repeated refreshes from duplicating rows. It also
                        // runs when the node is gone, so a library that is now empty shows as
                        // empty.
                        clearAllArrays();
                        if (dataSnapshot.exists()) {
                            // Children arrive in the snapshot's key order. Each must carry
                            // timeStampAdded, name and url, with the timestamp held as
                            // milliseconds in text form.
                            for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                String timeStampAdded = ds.child("timeStampAdded").getValue().toString();
                                nameList.add(ds.child("name").getValue().toString());
                                urlList.add(ds.child("url").getValue().toString());
                                // Validity lasts 180 days from the purchase time.
                                daysRemainingList.add(Utils.calculateDayaRemaining(
                                        Utils.convertMilisecondTimeToDate(Long.valueOf(timeStampAdded))));
                            }
                        }
                        // Also runs when the node is absent, which shows the empty-library text.
                        showList();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        if (!isAdded())
                            return;
                        // Passing true places the error toast near the bottom.
                        makeToast("Error " + databaseError.getMessage(), true);
                    }
                });
    }

    /**
     * Chooses between the list and the empty text by nameList alone, then has the adapter redraw
     * its rows from the lists.
     */
    private void showList() {
        if (nameList.isEmpty()) {
            lv.setVisibility(View.GONE);
            tvEmptyLibrary.setVisibility(View.VISIBLE);
        } else {
            lv.setVisibility(View.VISIBLE);
            tvEmptyLibrary.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    private void clearAllArrays() {
        nameList.clear();
        urlList.clear();
        daysRemainingList.clear();
    }

    /**
     * Shows msg in the app's custom toast layout for a short time. With show true the toast sits
     * at the bottom, raised by 100 px; with false it is centred.
     */
    public void makeToast(String msg, Boolean show) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast, (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.textViewtoast);
        text.setText(msg);

        Toast toast = new Toast(getActivity().getApplicationContext());
        if (show)
            toast.setGravity(Gravity.BOTTOM, 0, 100);
        else
            toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * The row count and items come from nameList, and the other two lists are read at the same
     * position.
     */
    public class MyBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return nameList.size();
        }

        @Override
        public String getItem(int position) {
            return nameList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A null view means there is no recycled row; the ViewHolder constructor tags the new
            // view, so recycled rows can fetch the holder from the tag.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_purchased_product, parent, false);
                viewHolder = new ViewHolder(view);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.name.setText(nameList.get(position));
            // For example, 12 shows "12 days left", while 0 or -3 shows Expired.
            if (daysRemainingList.get(position) > 0)
                viewHolder.validity.setText(daysRemainingList.get(position) + " days left");
            else
                viewHolder.validity.setText("Expired");

            return view;
        }

        /**
         * Caches the two TextViews so that recycled rows skip findViewById.
         */
        public class ViewHolder {
            TextView name, validity;

            ViewHolder(View view) {
                name = (TextView) view.findViewById(R.id.tvName);
                validity = (TextView) view.findViewById(R.id.tvValidity);
                view.setTag(this);
            }
        }
    }
}
