package com.example.thcsys_web.test;

public class Config {

    //URL of our android.php backend
    public static final String DATA_URL = LinphoneMiniActivity.web_url+"/index/backend/android.php";

    public static final String TAG_SOS = "sos";
    //JSON array name
    public static final String JSON_ARRAY = "result";
    //TAGs to retrieve data
    public static final String TAG_USERNAME = "id";
    public static final String TAG_NAME = "content";
    public static final String TAG_COURSE = "date";

}
