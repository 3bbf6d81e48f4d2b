/*
 * Holds fixed category and subcategory names, each paired by index with the numeric id in the
 * array that follows it.
 */
package com.renviren.samirdadablog;

public class Categories_Offline {

    public static String catItem[] = {"Current Affairs", "Devotional Services", "Dr. Nikola Tesla","Hindi Pravachan","Marathi Pravachan",
    "Sadguru Aniruddha Bapu","Shree Saisatcharit","Special Articles","The Astonishing & the Peculiar","The Bapu That I Know", "Videos","World War III"};

    /**
     * Twelve ids for the twelve names above: catItem[0] goes with 28, and catItem[11] goes with
     * 4788.
     */
    public static Integer catId[] = {28, 4660, 741,860, 858, 866, 36, 153, 3750, 255,5,4788};



    public static String subcatItem[] = {"English","Hindi","Marathi"};

    public static Integer subcatId[] = {4575, 37, 32};

}
