/*
 * Builds a fixed table from misspelled English words to their corrections when the class loads,
 * and hands it out through one static getter. A private method called from the field initializer
 * fills it, and the class cannot be instantiated.
 */
package com.solrefen.engine.homophones;

import java.util.HashMap;

/**
 * Common English misspellings, each mapped to the word that was meant. Keys are lowercase; like
 * Homophones, lookups are exact String matches and the shared map itself is handed out.
 */
public final class Misspellings {

    /**
     * Filled once when the class loads, so every thread sees the whole table.
     */
    private static final HashMap<String, String> misspellings = build();

    /**
     * No instances: the table is reached only through the static getter.
     */
    private Misspellings() {
    }

    /**
     * Returns the same mutable map on every call, so a put or remove by any caller changes the
     * table for every later lookup.
     */
    public static HashMap<String, String> getMisspellings() {
        return misspellings;
    }

    /**
     * Runs once, from the static field initializer; each call would build a new, separate map.
     */
    private static HashMap<String, String> build() {
        // The 136 entries stay under the resize threshold of 256 × 0.75 = 192, so the map never
        // rehashes while it is filled.
        HashMap<String, String> map = new HashMap<String, String>(256);
        // Matching is exact, so get("Teh") returns null and input must be lowercased before
        // lookup. Swapped letters in short common words come first, with several misspellings per
        // target.
        map.put("teh", "the");
        map.put("hte", "the");
        map.put("adn", "and");
        map.put("nad", "and");
        map.put("taht", "that");
        map.put("tath", "that");
        map.put("thier", "their");
        map.put("yuo", "you");
        map.put("yoru", "your");
        map.put("jsut", "just");
        map.put("wiht", "with");
        map.put("wtih", "with");
        map.put("waht", "what");
        map.put("whta", "what");
        map.put("tihs", "this");
        map.put("thsi", "this");
        map.put("ahve", "have");
        map.put("hvae", "have");
        map.put("knwo", "know");
        map.put("konw", "know");
        map.put("cna", "can");
        map.put("acn", "can");
        map.put("abotu", "about");
        map.put("baout", "about");
        map.put("whihc", "which");
        map.put("wich", "which");
        map.put("woudl", "would");
        map.put("coudl", "could");
        map.put("shoudl", "should");
        map.put("peopel", "people");
        map.put("poeple", "people");
        map.put("somethign", "something");
        map.put("nothign", "nothing");
        map.put("anythign", "anything");
        // From here the entries are mostly dropped, doubled or reordered letters in longer words.
        map.put("evry", "every");
        map.put("befor", "before");
        map.put("alwasy", "always");
        map.put("allways", "always");
        map.put("realy", "really");
        // Several keys can share one value, as the four spellings of because do here; a lookup
        // returns the same word for each.
        map.put("becuase", "because");
        map.put("becasue", "because");
        map.put("beacuse", "because");
        map.put("becouse", "because");
        // Each inflected form needs its own key: recieve, recieved and recieving are three
        // entries, and nothing derives one from another.
        map.put("recieve", "receive");
        map.put("recieved", "received");
        map.put("beleive", "believe");
        map.put("belive", "believe");
        map.put("wierd", "weird");
        map.put("definately", "definitely");
        map.put("definatly", "definitely");
        map.put("seperate", "separate");
        map.put("seperately", "separately");
        map.put("occured", "occurred");
        map.put("occurence", "occurrence");
        map.put("occassion", "occasion");
        map.put("untill", "until");
        map.put("acheive", "achieve");
        map.put("accomodate", "accommodate");
        map.put("adress", "address");
        map.put("agian", "again");
        map.put("arguement", "argument");
        map.put("basicly", "basically");
        map.put("begining", "beginning");
        map.put("calender", "calendar");
        map.put("cemetary", "cemetery");
        map.put("comming", "coming");
        map.put("commited", "committed");
        map.put("concious", "conscious");
        map.put("dissapoint", "disappoint");
        map.put("embarass", "embarrass");
        map.put("enviroment", "environment");
        map.put("existance", "existence");
        map.put("familar", "familiar");
        map.put("finaly", "finally");
        map.put("foriegn", "foreign");
        map.put("freind", "friend");
        map.put("freinds", "friends");
        map.put("goverment", "government");
        map.put("gaurd", "guard");
        map.put("happend", "happened");
        map.put("harrass", "harass");
        map.put("hieght", "height");
        map.put("immediatly", "immediately");
        map.put("independant", "independent");
        map.put("knowlege", "knowledge");
        map.put("libary", "library");
        map.put("lenght", "length");
        map.put("maintainance", "maintenance");
        map.put("millenium", "millennium");
        map.put("neccessary", "necessary");
        map.put("necesary", "necessary");
        map.put("noticable", "noticeable");
        map.put("persistant", "persistent");
        map.put("posession", "possession");
        map.put("prefered", "preferred");
        map.put("probaly", "probably");
        map.put("publically", "publicly");
        map.put("recomend", "recommend");
        map.put("refered", "referred");
        map.put("relevent", "relevant");
        map.put("religous", "religious");
        map.put("rember", "remember");
        map.put("resistence", "resistance");
        map.put("sieze", "seize");
        map.put("succesful", "successful");
        map.put("sucess", "success");
        map.put("supercede", "supersede");
        map.put("suprise", "surprise");
        map.put("tommorow", "tomorrow");
        map.put("tomorow", "tomorrow");
        map.put("tounge", "tongue");
        map.put("truely", "truly");
        map.put("twelth", "twelfth");
        map.put("tyrany", "tyranny");
        // Values are lowercase too, even for this weekday name.
        map.put("wendesday", "wednesday");
        map.put("writting", "writing");
        map.put("yeild", "yield");
        map.put("beautifull", "beautiful");
        map.put("buisness", "business");
        map.put("collegue", "colleague");
        map.put("diffrent", "different");
        map.put("differnt", "different");
        map.put("excercise", "exercise");
        map.put("guage", "gauge");
        map.put("grammer", "grammar");
        map.put("hapy", "happy");
        map.put("intresting", "interesting");
        map.put("languege", "language");
        map.put("mispell", "misspell");
        // A repeated put with the same key would keep only the later value.
        map.put("pronounciation", "pronunciation");
        map.put("questionaire", "questionnaire");
        map.put("recieving", "receiving");
        map.put("tatoo", "tattoo");
        map.put("vaccuum", "vacuum");
        map.put("wellcome", "welcome");
        map.put("whereever", "wherever");
        // The map is returned as built, with no read-only wrapper.
        return map;
    }
}
