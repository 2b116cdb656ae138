package com.dorvivia.booksmountain;

import java.util.ArrayList;

/**
 * One subject in the question paper list: its name, description and the parallel lists of paper
 * years and paper URLs. The lists are kept as the references passed in.
 */
public class Question implements Comparable<Question> {
    String subject, desc;
    ArrayList<String> paper_year_list = new ArrayList<>();
    ArrayList<String> paper_url_list = new ArrayList<>();

    public Question(String subject, String desc, ArrayList<String> paper_year_list, ArrayList<String> paper_url_list) {
        this.subject = subject;
        this.desc = desc;
        this.paper_year_list = paper_year_list;
        this.paper_url_list = paper_url_list;
    }

    public String getSubject() {
        return subject;
    }

    public String getDesc() {
        return desc;
    }

    public ArrayList<String> getPaper_year_list() {
        return paper_year_list;
    }

    public ArrayList<String> getPaper_url_list() {
        return paper_url_list;
    }

    /**
     * Orders by subject alone with String.compareTo, so the order is case-sensitive by character
     * code.
     */
    @Override
    public int compareTo(Question another) {
        return subject.compareTo(another.subject);
    }
}
