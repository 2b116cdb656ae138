/*
 * Lists products rebuilt from parallel lists stored in TinyDB and lets the user preview a product,
 * add it to a cart or buy it, while a cart badge follows the stored cart size. onActivityCreated
 * creates TinyDB, then initializemethod looks up views and wires clicks, then buildListView
 * creates MyBaseAdapter, whose constructor calls getData to fill products, sorted and then
 * reversed. The cart is five parallel lists, reloaded from TinyDB in onResume and written back
 * whole after each add, so index i of every list describes the same item. onCreateView registers a
 * refresh callback with the host ProductPurchaseActivity that reloads products and filters them by
 * the TEMP search text.
 */
package com.dorvivia.booksmountain;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.Collections;

import rx.functions.Action1;

public class AllBooks extends Fragment {


    ImageView error;
    ImageButton ibCart;
    ArrayList<String> nameList = new ArrayList<>();
    ArrayList<String> urlList = new ArrayList<>();
    ArrayList<String> nodeList = new ArrayList<>();
    ArrayList<String> timeStampAddedList = new ArrayList<>();
    ArrayList<String> orderIdList = new ArrayList<>();
    MyBaseAdapter adapter;
    ProgressDialog progressDialog;
    DatabaseReference databaseReference;
    ListView lv;
    /**
     * Parallel lists filled by getData; getData reads entry i of each one for every index of
     * product_name, so each list must hold at least as many entries as product_name.
     */
    ArrayList<String> product_name = new ArrayList<>();
    ArrayList<String> product_author = new ArrayList<>();
    ArrayList<String> product_state = new ArrayList<>();
    ArrayList<String> product_type = new ArrayList<>();
    ArrayList<String> product_brand = new ArrayList<>();
    ArrayList<String> product_file_url = new ArrayList<>();
    ArrayList<String> product_cover_url = new ArrayList<>();
    ArrayList<String> product_price = new ArrayList<>();
    ArrayList<String> product_so_code = new ArrayList<>();
    ArrayList<ArrayList<String>> product_index_page = new ArrayList<>();
    ArrayList<ArrayList<String>> product_index_content = new ArrayList<>();
    ArrayList<String> product_node = new ArrayList<>();
    /**
     * Rows shown by MyBaseAdapter, and also indexed by the item click handler, so its order is
     * always the displayed order, filtered or not.
     */
    ArrayList<Product> products = new ArrayList<>();
    TinyDB tinydb;
    TextView tvError,tvwhatsapp;
    RelativeLayout rlWhatsApp;
    /**
     * Set by the duplicate scan in the add-to-cart and buy-now handlers and reset to false at the
     * end of each, so a result never carries over to the next click.
     */
    Boolean duplicateValue=false;
    /**
     * Cart as five parallel lists kept in the same order, persisted under the CART_* keys;
     * onResume replaces them with the stored copies.
     */
    ArrayList<String> cartNameList = new ArrayList<>();
    ArrayList<String> cartPriceList = new ArrayList<>();
    ArrayList<String> cartUrlList = new ArrayList<>();
    ArrayList<String> cartNodeList = new ArrayList<>();
    ArrayList<String> cartCoverUrlList = new ArrayList<>();

    public static AllBooks newInstance() {
        return new AllBooks();
    }

    @Override
    public void onResume() {
        super.onResume();
        cartNameList.clear();
        cartPriceList.clear();
        cartUrlList.clear();
        cartNodeList.clear();
        cartCoverUrlList.clear();
        // Reassigned from TinyDB so that cart changes stored elsewhere appear on return; the clear
        // calls above only empty the old list objects.
        cartNameList = tinydb.getListString("CART_NAME_LIST");
        cartPriceList = tinydb.getListString("CART_PRICE_LIST");
        cartUrlList = tinydb.getListString("CART_URL_LIST");
        cartNodeList = tinydb.getListString("CART_NODE_LIST");
        cartCoverUrlList = tinydb.getListString("CART_COVER_URL_LIST");
        updateCartIcon();
    }

    /**
     * Picks the cart button background from the cart size: each count from 0 to 9 maps to the
     * drawable of the same number, so three items give button3; for any other size the background
     * is left unchanged. Below Jelly Bean only the shake runs, because setBackground needs API 16.
     */
    private void updateCartIcon() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            if (cartNameList.size() == 0) {
                ibCart.setBackground(getResources().getDrawable(R.drawable.button0));
            }
            if (cartNameList.size() == 1) {
                ibCart.setBackground(getResources().getDrawable(R.drawable.button1));
            }
            if (cartNameList.size() == 2) {
                ibCart.setBackground(getResources().getDrawable(R.drawable.button2));
            }
            if (cartNameList.size() == 3) {
                ibCart.setBackground(getResources().getDrawable(R.drawable.button3));
            }
            if (cartNameList.size() == 4) {
                ibCart.setBackground(getResources().getDrawable(R.drawable.button4));
            }
            if (cartNameList.size() == 5) {
                ibCart.setBackground(getResources().getDrawable(R.drawable.button5));
            }
            if (cartNameList.size() == 6) {
                ibCart.setBackground(getResources().getDrawable(R.drawable.button6));
            }
            if (cartNameList.size() == 7) {
                ibCart.setBackground(getResources().getDrawable(R.drawable.button7));
            }
            if (cartNameList.size() == 8) {
                ibCart.setBackground(getResources().getDrawable(R.drawable.button8));
            }
            if (cartNameList.size() == 9) {
                ibCart.setBackground(getResources().getDrawable(R.drawable.button9));
            }

        }
        // Shakes the cart button for 500 ms on every call, both on resume and after an add.
        YoYo.with(Techniques.Shake)
                .duration(500)
                .playOn(getActivity().findViewById(R.id.ibCart));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // TinyDB must exist before initializemethod and buildListView run, since both read from
        // it.
        tinydb=new TinyDB(getActivity().getApplicationContext());
        databaseReference = FirebaseDatabase.getInstance().getReference();
        // Drops rows left from an earlier view; the adapter built next refills them only when
        // stored product names exist.
        products.clear();
        initializemethod();
        buildListView();
    }

    /**
     * Builds a new adapter, whose constructor reloads products and toggles the list and error
     * views; the refresh callback also calls this to show the unfiltered list again.
     */
    public void buildListView() {
        adapter = new MyBaseAdapter();
        lv.setAdapter(adapter);


    }

    /**
     * Looks up views in the activity layout and wires the contact row, list item and cart button
     * clicks; it must run before buildListView because the adapter constructor uses lv and the
     * error views.
     */
    public void initializemethod() {
        lv = (ListView) getActivity().findViewById(R.id.lvSelectedSem_solution);
        error = (ImageView) getActivity().findViewById(R.id.ivError_solution);
        tvError=(TextView)getActivity().findViewById(R.id.tvErrorText_Notes);
        tvwhatsapp=(TextView)getActivity().findViewById(R.id.tvWhatsapp_Notes);

        // Shows the stored CONTACT_NO only when it is non-empty, otherwise the layout's own text
        // stays.
        if(!tinydb.getString("CONTACT_NO").isEmpty())
            tvwhatsapp.setText(tinydb.getString("CONTACT_NO"));

        rlWhatsApp=(RelativeLayout)getActivity().findViewById(R.id.rlwhatsapp_Notes);
        getActivity().findViewById(R.id.rlwhatsapp_Notes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a conversation screen in an external messaging app by explicit component;
                // the chat id is built from the text shown in tvwhatsapp, so it uses CONTACT_NO
                // when that was set.
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setComponent(new ComponentName("com.whatsapp","com.whatsapp.Conversation"));
                i.putExtra("jid", PhoneNumberUtils.stripSeparators("91")+tvwhatsapp.getText()+"@s.whatsapp.net");//phone number without "+" prefix
                startActivity(i);
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position indexes products directly, which matches the rows because the adapter
                // reads the same list, including after a filtered refresh.
                final Product product=products.get(position);

                // The title is the name with its first character upper-cased; firstCap needs a
                // name with at least one character.
                final MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                        .title(firstCap(product.getProduct_name()))
                        .customView(R.layout.dialog_show_produt, true)
                        .build();

                dialog.getCustomView().findViewById(R.id.bPreview).setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        // Write permission is requested before preview; the answer arrives in
                        // call, and only when granted does the preview start with the product's
                        // title, file URL, price, cover URL and node.
                        RxPermissions.getInstance(getActivity())
                                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean granted) {
                                        if (granted) {

                                            Intent i = new Intent(getActivity(), PdfViewActivityForPreview.class);
                                            i.putExtra("TITLE", product.getProduct_name());
                                            i.putExtra("URL", product.getProduct_file_url());
                                            i.putExtra("PRICE", product.getProduct_price());
                                            i.putExtra("COVER_URL", product.getProduct_cover_url());
                                            i.putExtra("NODE", product.getProduct_node());
                                            startActivity(i);
                                            getActivity().overridePendingTransition(R.anim.open_next,R.anim.close_main);
                                        } else {
                                            makeToast("Permission denied, can't access file",true);
                                        }
                                    }
                                });
                    }
                });
                dialog.getCustomView().findViewById(R.id.bAddTocart).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        // A product counts as already in the cart when its name equals any stored
                        // cart name; matching is by name alone, so two products with the same name
                        // cannot both be added.
                        for(int i=0;i<cartNameList.size();i++)
                        {
                            if(cartNameList.get(i).contentEquals(product.getProduct_name()))
                                duplicateValue=true;

                        }
                        if(!duplicateValue){
                            cartNameList.add(product.getProduct_name());
                            cartPriceList.add(product.getProduct_price());
                            cartUrlList.add(product.getProduct_file_url());
                            cartNodeList.add(product.getProduct_node());
                            cartCoverUrlList.add(product.getProduct_cover_url());
                            // All five lists are written back after each add so the stored copies
                            // keep the same length and order.
                            tinydb.putListString("CART_NAME_LIST", cartNameList);
                            tinydb.putListString("CART_PRICE_LIST", cartPriceList);
                            tinydb.putListString("CART_URL_LIST", cartUrlList);
                            tinydb.putListString("CART_NODE_LIST", cartNodeList);
                            tinydb.putListString("CART_COVER_URL_LIST", cartCoverUrlList);
                            updateCartIcon();
                        }else
                            makeToast("Already added",true);
                        duplicateValue=false;



                    }
                });
                // Does the same name-based add as the cart button, but shows no toast for a
                // duplicate and skips updateCartIcon, then opens CheckOutActivity in every case,
                // so an item already in the cart still leads to checkout.
                dialog.getCustomView().findViewById(R.id.bBuyNow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        for(int i=0;i<cartNameList.size();i++)
                        {
                            if(cartNameList.get(i).contentEquals(product.getProduct_name()))
                                duplicateValue=true;

                        }
                        if(!duplicateValue){
                            cartNameList.add(product.getProduct_name());
                            cartPriceList.add(product.getProduct_price());
                            cartUrlList.add(product.getProduct_file_url());
                            cartNodeList.add(product.getProduct_node());
                            cartCoverUrlList.add(product.getProduct_cover_url());
                            tinydb.putListString("CART_NAME_LIST", cartNameList);
                            tinydb.putListString("CART_PRICE_LIST", cartPriceList);
                            tinydb.putListString("CART_URL_LIST", cartUrlList);
                            tinydb.putListString("CART_NODE_LIST", cartNodeList);
                            tinydb.putListString("CART_COVER_URL_LIST", cartCoverUrlList);
                        }
                        duplicateValue=false;

                        Intent i=new Intent(getActivity(),CheckOutActivity.class);
                        startActivity(i);
                        getActivity().overridePendingTransition(R.anim.open_next,R.anim.close_main);

                    }
                });
                dialog.show();



            }
        });
        // ibCart is assigned here, which onResume needs because updateCartIcon sets its
        // background.
        ibCart=(ImageButton)getActivity().findViewById(R.id.ibCart);
        ibCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getActivity(),CheckOutActivity.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.open_next,R.anim.close_main);
            }
        });




    }

    /**
     * Rebuilds products from the stored lists: the index page and index content values are JSON
     * strings parsed by Gson, then entry i of every list forms product i.
     */
    private void getData() {
        product_name = tinydb.getListString("PRODUCT_NAME");
        product_author = tinydb.getListString("PRODUCT_AUTHOR");
        product_state = tinydb.getListString("PRODUCT_STATE");
        product_type = tinydb.getListString("PRODUCT_TYPE");
        product_brand = tinydb.getListString("PRODUCT_BRAND");
        product_file_url = tinydb.getListString("PRODUCT_FILE_URL");
        product_cover_url = tinydb.getListString("PRODUCT_COVER_URL");
        product_price = tinydb.getListString("PRODUCT_PRICE");
        product_so_code = tinydb.getListString("PRODUCT_SO_CODE");
        Gson gson=new Gson();
        // With raw ArrayList.class Gson builds nested lists without checking that the inner values
        // are strings.
        product_index_page =gson.fromJson(tinydb.getString("PRODUCT_INDEX_PAGE"), ArrayList.class);
        product_index_content =gson.fromJson(tinydb.getString("PRODUCT_INDEX_CONTENT"), ArrayList.class);
        product_node = tinydb.getListString("PRODUCT_NODE");
        products = new ArrayList<>();

        for (int i = 0; i < product_name.size(); i++) {
            Product product = new Product(product_name.get(i), product_author.get(i), product_state.get(i),
                    product_type.get(i), product_brand.get(i), product_file_url.get(i), product_cover_url.get(i)
                    , product_price.get(i), product_so_code.get(i), product_index_page.get(i),
                    product_index_content.get(i), product_node.get(i));
            products.add(product);

        }
        // Sorts by Product's own compareTo and then reverses, so the last item in that ordering is
        // shown first.
        Collections.sort(products);
        Collections.reverse(products);
    }

    /**
     * Upper-cases only the first character and leaves the rest as is, e.g. "data structures"
     * becomes "Data structures"; an empty string throws from charAt(0).
     */
    public CharSequence firstCap(String string) {
        StringBuilder sb = new StringBuilder(string);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString();
    }

    /**
     * Returns just the first character, upper-cased, e.g. "novel" gives "N".
     */
    private String getFirstLetter(String string) {
        StringBuilder sb = new StringBuilder(string);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString().substring(0, 1);
    }


    /**
     * Registers the refresh callback before inflating; the cast means this fragment must be hosted
     * by ProductPurchaseActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((ProductPurchaseActivity) getActivity())
                 .setStudyNotesFragmentRefreshListener(new ProductPurchaseActivity.FragmentRefreshListener() {
                             @Override
                             public void onRefresh() {
                                 // Reloads all products; when TEMP holds text other than empty or
                                 // the literal "null", only products whose lower-cased name or
                                 // author contains it are kept, e.g. TEMP "java" keeps "Core
                                 // Java". TEMP itself is not lower-cased. With no search text the
                                 // adapter is rebuilt instead, which reloads the full list.
                                 getData();
                                 // A copy is taken because products is cleared and refilled in
                                 // place, keeping the list object the adapter reads.
                                 ArrayList<Product> tempProduct = (ArrayList<Product>) products.clone();
                                 products.clear();
                                 if (!tinydb.getString("TEMP").contentEquals("null") && !tinydb.getString("TEMP").contentEquals("")) {
                                     for (int i = 0; i < tempProduct.size(); i++) {
                                         if (tempProduct.get(i).getProduct_name().toLowerCase().contains(tinydb.getString("TEMP"))
                                                 || tempProduct.get(i).getProduct_author().toLowerCase().contains(tinydb.getString("TEMP")))
                                             products.add(tempProduct.get(i));
                                     }
                                     adapter.notifyDataSetChanged();

                                 }else
                                    buildListView();

                             }
                         }

                );




        // The fragment's own layout is inflated without attaching; the views used above are looked
        // up from the activity later.
        return inflater.inflate(R.layout.fragment_all_books, container, false);
    }

    /**
     * When positionBottom is true the toast sits at the bottom, 100 px up. When false it is
     * centred.
     */
    public void makeToast(String msg, Boolean positionBottom) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast, (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.textViewtoast);
        text.setText(msg);

        // Short duration; the inflated custom view replaces the default toast text.
        Toast toast = new Toast(getActivity().getApplicationContext());
        if (positionBottom)
            toast.setGravity(Gravity.BOTTOM, 0, 100);
        else
            toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * it returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Feeds products to the list. The constructor loads data and shows the list only when
     * PRODUCT_NAME is non-empty. Otherwise it hides the list and shows the error views and the
     * WhatsApp contact.
     */
    public class MyBaseAdapter extends BaseAdapter {

        /**
         * When the stored list is empty getData is skipped and products keeps its contents, which
         * both callers have just cleared, so the list has no rows.
         */
        MyBaseAdapter() {
            if (!tinydb.getListString("PRODUCT_NAME").isEmpty()) {
                getData();
                lv.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                tvError.setVisibility(View.GONE);
                rlWhatsApp.setVisibility(View.GONE);

            } else {
                lv.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
                tvError.setVisibility(View.VISIBLE);
                rlWhatsApp.setVisibility(View.VISIBLE);

            }

        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public String getItem(int position) {
            // Returns the product name, not the Product itself.
            return products.get(position).getProduct_name();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        /**
         * Reuses rows through the ViewHolder kept as the view's tag; every field, including brand
         * visibility, is set on each call, so a reused row keeps no values from its previous
         * product.
         */
        @Override
        public View getView(final int position, View view, final ViewGroup parent) {

            final ViewHolder viewHolder;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.list_of_subject_selected_study_notes, parent, false);
                viewHolder = new ViewHolder(view);

            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            Product product = products.get(position);
            viewHolder.sub.setText(firstCap(product.getProduct_name()));
            viewHolder.price.setText("\u20b9 " + product.getProduct_price());
            viewHolder.author.setText(firstCap(product.getProduct_author()));
            viewHolder.type.setText(product.getProduct_type());
            // A brand stored as the literal text "null" hides the brand view.
            if (product.getProduct_brand().contentEquals("null"))
                viewHolder.brand.setVisibility(View.GONE);
            else {
                viewHolder.brand.setVisibility(View.VISIBLE);
                viewHolder.brand.setText(product.getProduct_brand());
            }
            // Loads the cover with the holder's options; the progress bar is reset and shown at
            // start, updated during the download, and hidden on success or failure.
            ImageLoader.getInstance().displayImage(product.getProduct_cover_url(), viewHolder.ivCover, viewHolder.options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    viewHolder.progressBar.setProgress(0);
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                }

            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // Percent of the download done, e.g. 512 of 2048 gives 25; float math keeps
                    // the division from truncating to 0.
                    viewHolder.progressBar.setProgress(Math.round(current * 100.0f / total));
                }
            });


            return view;
        }

        /**
         * Holds a row's child views and image options and tags itself on the row so getView can
         * reuse it.
         */
        public class ViewHolder {

            TextView sub, price, type, brand, author;
            ImageView ivCover;
            DisplayImageOptions options;
            ProgressBar progressBar;

            ViewHolder(View view) {


                sub = (TextView) view.findViewById(R.id.tvsubject_solution);
                price = (TextView) view.findViewById(R.id.tvPrice);
                type = (TextView) view.findViewById(R.id.tvType);
                brand = (TextView) view.findViewById(R.id.tvBrand);
                ivCover = (ImageView) view.findViewById(R.id.tvName_solution);
                author = (TextView) view.findViewById(R.id.tvAuthor);
                progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                // White placeholder while loading, separate icons for an empty URI and for
                // failure, memory and disk caching, and EXIF orientation applied.
                options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.color.white_300)
                        .showImageForEmptyUri(R.drawable.ic_empty)
                        .showImageOnFail(R.drawable.ic_error)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .build();


                view.setTag(this);


            }

        }
    }

}
