/*
 * Loads the saved cart from TinyDB once in onCreate and lists it through MyBaseAdapter, while
 * updateTotal keeps the total and the visible views in step with it. Removing a row edits the
 * in-memory lists, writes all five back with saveCart and redraws the list. The pay button hands
 * the current total to PaymentGateway. Only a paid result leads to recordOrder, which writes each
 * purchase to Firebase, clears and saves the cart, and closes the screen.
 */
package com.dorvivia.booksmountain;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import billing.PaymentGateway;

/**
 * Cart screen. The cart is the five parallel CART_* lists in TinyDB; index i of each describes
 * the same item, so a removal takes index i out of all five. A paid order records every item
 * under USERS_V1/<UUID>/purchasedNotes and empties the cart.
 */
public class CheckOutActivity extends AppCompatActivity {

    private Toolbar toolbar;
    TinyDB tinydb;
    DatabaseReference databaseReference;
    ListView lv;
    TextView tvTotal, tvEmptyCart;
    Button bPay;
    MyBaseAdapter adapter;
    /**
     * Sum of the cart prices, rebuilt by updateTotal on every change; the pay button sends
     * whatever value it holds at the moment of the click.
     */
    long total = 0;
    ArrayList<String> cartNameList = new ArrayList<>();
    ArrayList<String> cartPriceList = new ArrayList<>();
    ArrayList<String> cartUrlList = new ArrayList<>();
    ArrayList<String> cartNodeList = new ArrayList<>();
    ArrayList<String> cartCoverUrlList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out);

        tinydb = new TinyDB(getApplicationContext());
        databaseReference = FirebaseDatabase.getInstance().getReference();

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Cart");

        lv = (ListView) findViewById(R.id.lvCart);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvEmptyCart = (TextView) findViewById(R.id.tvEmptyCart);
        bPay = (Button) findViewById(R.id.bPay);

        // The adapter and the removal code both assume these five lists are equally long and in
        // matching order.
        cartNameList = tinydb.getListString("CART_NAME_LIST");
        cartPriceList = tinydb.getListString("CART_PRICE_LIST");
        cartUrlList = tinydb.getListString("CART_URL_LIST");
        cartNodeList = tinydb.getListString("CART_NODE_LIST");
        cartCoverUrlList = tinydb.getListString("CART_COVER_URL_LIST");

        adapter = new MyBaseAdapter();
        lv.setAdapter(adapter);
        // Called before any click so that the total and the empty-cart view are already right on
        // first display.
        updateTotal();

        bPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback decides what follows: recordOrder on success, or a toast otherwise
                // with the cart left untouched.
                PaymentGateway.pay(CheckOutActivity.this, total, new PaymentGateway.Callback() {
                    @Override
                    public void onPaymentResult(boolean paid) {
                        if (paid) {
                            recordOrder();
                        } else {
                            makeToast("Payment not completed");
                        }
                    }
                });
            }
        });
    }

    /**
     * Adds up the cart prices and shows either the list with its total or the empty-cart text.
     */
    private void updateTotal() {
        // Reset first because the sum is rebuilt from scratch on each call rather than adjusted.
        // Each price must parse as a whole number: prices "120" and "80" give a total of 200 and
        // the text "₹ 200", while a string such as "99.5" makes Long.valueOf throw
        // NumberFormatException.
        total = 0;
        for (int i = 0; i < cartPriceList.size(); i++) {
            total = total + Long.valueOf(cartPriceList.get(i));
        }
        tvTotal.setText("\u20b9 " + total);

        // Visibility follows the name list only, so the pay button is hidden whenever there is
        // nothing to pay for.
        if (cartNameList.isEmpty()) {
            lv.setVisibility(View.GONE);
            bPay.setVisibility(View.GONE);
            tvTotal.setVisibility(View.GONE);
            tvEmptyCart.setVisibility(View.VISIBLE);
        } else {
            lv.setVisibility(View.VISIBLE);
            bPay.setVisibility(View.VISIBLE);
            tvTotal.setVisibility(View.VISIBLE);
            tvEmptyCart.setVisibility(View.GONE);
        }
    }

    /**
     * Takes index position out of every list, then persists, then redraws. Removing position 1
     * from a three-item cart moves the old item 2 to position 1 in all five lists together.
     * notifyDataSetChanged rebinds each row, so the remove buttons pick up their new positions.
     */
    private void removeItem(int position) {
        cartNameList.remove(position);
        cartPriceList.remove(position);
        cartUrlList.remove(position);
        cartNodeList.remove(position);
        cartCoverUrlList.remove(position);
        saveCart();
        adapter.notifyDataSetChanged();
        updateTotal();
    }

    private void saveCart() {
        tinydb.putListString("CART_NAME_LIST", cartNameList);
        tinydb.putListString("CART_PRICE_LIST", cartPriceList);
        tinydb.putListString("CART_URL_LIST", cartUrlList);
        tinydb.putListString("CART_NODE_LIST", cartNodeList);
        tinydb.putListString("CART_COVER_URL_LIST", cartCoverUrlList);
    }

    /**
     * Each item gets its own order id and becomes purchasedNotes/<orderId>, which is what My
     * Library reads. Its validity is counted from timeStampAdded.
     */
    private void recordOrder() {
        // Every order is written under the same user node, keyed by the UUID stored at sign-in.
        DatabaseReference purchasedRef = databaseReference.child("USERS_V1").child(tinydb.getString("UUID")).child("purchasedNotes");
        for (int i = 0; i < cartNameList.size(); i++) {
            // Each item gets a fresh id, so a cart of three items produces three separate
            // purchasedNotes children.
            String orderId = Utils.getRandomString(6);
            Map<String, Object> order = new HashMap<String, Object>();
            order.put("name", cartNameList.get(i));
            order.put("url", cartUrlList.get(i));
            order.put("node", cartNodeList.get(i));
            order.put("timeStampAdded", Utils.getCurrentTimeInString());
            order.put("orderId", orderId);
            Map<String, Object> orderUpdate = new HashMap<String, Object>();
            orderUpdate.put(orderId, order);
            // updateChildren adds this one key and leaves the earlier purchases in place.
            purchasedRef.updateChildren(orderUpdate);
        }
        // Fresh empty lists replace the cart, and saveCart stores them so the cart is also empty
        // on the next visit.
        cartNameList = new ArrayList<>();
        cartPriceList = new ArrayList<>();
        cartUrlList = new ArrayList<>();
        cartNodeList = new ArrayList<>();
        cartCoverUrlList = new ArrayList<>();
        saveCart();
        finish();
    }

    public void makeToast(String msg) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.textViewtoast);
        text.setText(msg);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Serves rows straight from the activity's lists; getCount follows the name list, so the other
     * four lists must be at least as long.
     */
    public class MyBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cartNameList.size();
        }

        @Override
        public String getItem(int position) {
            return cartNameList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id because the rows have no other stable key.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A recycled row already carries its holder in its tag, which the ViewHolder
            // constructor set when the row was first inflated.
            final ViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_cart_item, parent, false);
                viewHolder = new ViewHolder(view);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.name.setText(cartNameList.get(position));
            viewHolder.price.setText("\u20b9 " + cartPriceList.get(position));
            // The listener is replaced on every bind, so it always removes the row's current
            // position rather than the position it was first drawn at.
            viewHolder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeItem(position);
                }
            });
            return view;
        }

        public class ViewHolder {
            TextView name, price;
            ImageView remove;

            /**
             * The holder stores itself as the view's tag, and getView relies on this when the row
             * is recycled.
             */
            ViewHolder(View view) {
                name = (TextView) view.findViewById(R.id.tvCartName);
                price = (TextView) view.findViewById(R.id.tvCartPrice);
                remove = (ImageView) view.findViewById(R.id.ivRemove);
                view.setTag(this);
            }
        }
    }
}
