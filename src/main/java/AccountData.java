/*
 * Static session state shared by all commands: the account id and token that ApiCalls saves to and
 * reads back from the token file, plus the apps from the latest listing.
 */
import java.util.ArrayList;

import javafx.util.Pair;

public class AccountData {
    private static String token;
    private static String accountId;
    private static String tokenFile="tok.txt";
    /**
     * Name/appId pairs kept in listing order, so entry n-1 is the app printed as number n; null
     * until an app list has been fetched.
     */
    private static ArrayList<Pair<String,String>> appData;

    public static ArrayList<Pair<String, String>> getAppData() {
        return appData;
    }

    public static void setAppData(ArrayList<Pair<String, String>> appData) {
        AccountData.appData = appData;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        AccountData.token = token;
    }

    public static String getAccountId() {
        return accountId;
    }

    public static void setAccountId(String accountId) {
        AccountData.accountId = accountId;
    }
    public static String getTokenFile() {
        return tokenFile;
    }
}
