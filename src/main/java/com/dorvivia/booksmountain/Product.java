/*
 * Plain value holder for one catalog item: string fields, including the price kept as text, plus
 * two string lists passed in whole. Items sort by product_name, so Collections.sort on a list of
 * Product orders them by name.
 */
package com.dorvivia.booksmountain;

import java.util.ArrayList;

public class Product implements Comparable<Product> {
    String product_name, product_author, product_state, product_type, product_brand, product_file_url, product_cover_url, product_price, product_so_code,product_node;
    /**
     * These initial empty lists are replaced by whatever the constructor receives, which may be
     * null.
     */
    ArrayList<String> product_index_page = new ArrayList<>();
    ArrayList<String> product_index_content = new ArrayList<>();


    /**
     * Stores every argument as given. The two lists are kept by reference, so later changes to the
     * caller's lists show up here.
     */
    public Product(String product_name, String product_author, String product_state, String product_type, String product_brand, String product_file_url, String product_cover_url, String product_price, String product_so_code, ArrayList<String> product_index_page, ArrayList<String> product_index_content, String product_node) {
        this.product_name = product_name;
        this.product_author = product_author;
        this.product_state = product_state;
        this.product_type = product_type;
        this.product_brand = product_brand;
        this.product_file_url = product_file_url;
        this.product_cover_url = product_cover_url;
        this.product_price = product_price;
        this.product_so_code = product_so_code;
        this.product_index_page = product_index_page;
        this.product_index_content = product_index_content;
        this.product_node = product_node;
    }

    public String getProduct_brand() {
        return product_brand;
    }

    public void setProduct_brand(String product_brand) {
        this.product_brand = product_brand;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_author() {
        return product_author;
    }

    public void setProduct_author(String product_author) {
        this.product_author = product_author;
    }

    public String getProduct_state() {
        return product_state;
    }

    public void setProduct_state(String product_state) {
        this.product_state = product_state;
    }

    public String getProduct_file_url() {
        return product_file_url;
    }

    public void setProduct_file_url(String product_file_url) {
        this.product_file_url = product_file_url;
    }

    public String getProduct_cover_url() {
        return product_cover_url;
    }

    public void setProduct_cover_url(String product_cover_url) {
        this.product_cover_url = product_cover_url;
    }

    public String getProduct_price() {
        return product_price;
    }

    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public String getProduct_so_code() {
        return product_so_code;
    }

    public void setProduct_so_code(String product_so_code) {
        this.product_so_code = product_so_code;
    }

    public ArrayList<String> getProduct_index_page() {
        return product_index_page;
    }

    /**
     * Replaces the stored reference; the list passed in is not copied.
     */
    public void setProduct_index_page(ArrayList<String> product_index_page) {
        this.product_index_page = product_index_page;
    }

    public ArrayList<String> getProduct_index_content() {
        return product_index_content;
    }

    public void setProduct_index_content(ArrayList<String> product_index_content) {
        this.product_index_content = product_index_content;
    }

    public String getProduct_node() {
        return product_node;
    }

    public void setProduct_node(String product_node) {
        this.product_node = product_node;
    }

    /**
     * Uses String.compareTo, which is case-sensitive and compares UTF-16 code units, so "Banana"
     * sorts before "apple" because 'B' (66) is less than 'a' (97). A null product_name on either
     * side throws NullPointerException.
     */
    @Override
    public int compareTo(Product another) {
        return product_name.compareTo(another.product_name);
    }
}
