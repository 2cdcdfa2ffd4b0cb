/*
 * Implements the login command: it prompts for a username and password and sends them as HTTP
 * Basic credentials. From the JSON reply it takes the token and the first account's id, stores
 * them through ApiCalls.saveCredentials, and reloads them so that AccountData holds the
 * Bearer-prefixed token.
 */
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;

import javafx.util.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import picocli.CommandLine;

@CommandLine.Command(name = "login")
public class Login implements Runnable
{

  @CommandLine.Option(names = {"--password","-p"},interactive = true)
  String password;

  @CommandLine.Option(names = {"--username","-u"},interactive = true)
  String username;

  @CommandLine.Spec
  CommandLine.Model.CommandSpec spec;

  @Override
  public void run() 
  {
    // Both options are interactive, so each is set only when its flag is given; if either is null,
    // a ParameterException is thrown instead.
    if( username!=null && password != null )
    {
      try {
        LoginLogic(username, password);
      } catch (IOException | JSONException e) {
        e.printStackTrace();
      }
    }
    else
    {
      throw new CommandLine.ParameterException(spec.commandLine(), "Something went wrong, Re-enter the Credentials");
    }
  }
  private void LoginLogic(String username, String pwd) throws IOException, JSONException {
    String actualString = username+":"+pwd;
    // For "a" and "b" the joined "a:b" encodes to "YTpi", giving "Basic YTpi"; getBytes uses the
    // platform default charset.
    String BasicBase64format = Base64.getEncoder().encodeToString(actualString.getBytes());
    BasicBase64format= "Basic "+BasicBase64format;
    getLoginResponse(BasicBase64format);
  }

  private static String getLoginResponse(String BasicBase64encoded) throws IOException, JSONException {
    String url_str="http://localhost:3457/api/users/login";
    ArrayList<Pair<String,String>> parameters=new ArrayList<>();
    parameters.add(new Pair<>("Authorization", BasicBase64encoded));
    String loginResponse= ApiCalls.getResponse(url_str, parameters);
    JSONObject jsonObject=new JSONObject(loginResponse);
    JSONObject resources=jsonObject.getJSONObject("resource");
    AccountData.setToken(resources.getString("token"));
    JSONArray accounts=resources.getJSONArray("accounts");
    // Only the first account is used; an empty accounts array makes get throw JSONException.
    JSONObject account=(JSONObject) accounts.get(0);
    AccountData.setAccountId(account.getString("uuid"));
    ApiCalls.saveCredentials();
    // Reloading after saving replaces the raw token with "Bearer " plus the token, which is the
    // value printed next.
    ApiCalls.getCredentials();
    System.out.println(AccountData.getToken());
    return loginResponse;
  }
  public static void main(String args[])
  {
    CommandLine.run(new Login(), args);
  }
}
