/*
 * Moves data between the server, AccountData and the token file: getResponse sends a GET with the
 * given headers and returns the body, saveCredentials writes the account id and token, and
 * getCredentials reads them back, adding the Bearer prefix. Commands rely on this file to carry a
 * session from one run to the next.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javafx.util.Pair;

public class ApiCalls {
    public static String getResponse(String apiUrl, ArrayList<Pair<String, String>> parameters) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl).openConnection();
        connection.setRequestMethod("GET");
        // Each pair becomes a request header, not a query parameter.
        Iterator<Pair<String,String>> iter=parameters.iterator();
        while(iter.hasNext()) {
            Pair<String,String> parameter=iter.next();
            connection.setRequestProperty(parameter.getKey(), parameter.getValue());
        }
        // A non-success status makes getInputStream throw IOException, which goes straight to the
        // caller.
        InputStream ip = connection.getInputStream();
        BufferedReader br1 = new BufferedReader(new InputStreamReader(ip));
        StringBuilder response = new StringBuilder();
        String responseSingle;
        while ((responseSingle = br1.readLine()) != null) {
            // Lines are joined with no separator, which leaves a single-line JSON body intact for
            // the callers' parsers.
            response.append(responseSingle);
        }
        return response.toString();
    }

    public static void saveCredentials() throws IOException {
        File credentialsFile = new File(AccountData.getTokenFile());
        // The file is recreated, then read and write are cleared for all users and granted back to
        // the owner alone, before anything is written.
        if(credentialsFile.exists())
            credentialsFile.delete();
        credentialsFile.createNewFile();
        credentialsFile.setWritable(false, false);
        credentialsFile.setWritable(true, true);
        credentialsFile.setReadable(false, false);
        credentialsFile.setReadable(true, true);
        FileWriter writer = new FileWriter(credentialsFile);
        String token = AccountData.getToken();
        String accountId = AccountData.getAccountId();
        // The layout is the account id, a newline, then the token as stored; the token must not
        // already carry the Bearer prefix, or a reload through getCredentials would prefix it
        // twice.
        for(int i=0; i<accountId.length(); i++)
            writer.write(accountId.charAt(i));
        writer.write('\n');
        for(int i=0; i<token.length(); i++)
            writer.write(token.charAt(i));
        writer.close();
    }

    public static void getCredentials() throws IOException {
        File credentialsFile = new File(AccountData.getTokenFile());
        FileReader reader = new FileReader(credentialsFile);
        String data="";
        int in;
        while((in=reader.read())!=-1)
            data+=(char)in;
        // Empty tokens are skipped, so a file "abc\nxyz" gives account id "abc" and token "Bearer
        // xyz"; fewer than two lines makes nextToken throw NoSuchElementException.
        StringTokenizer tokenizer= new StringTokenizer(data,"\n");
        AccountData.setAccountId(tokenizer.nextToken());
        AccountData.setToken("Bearer "+tokenizer.nextToken());
        reader.close();
    }
}
