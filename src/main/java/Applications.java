/*
 * Implements the app command: after loading the saved account id and token, -l prints the
 * account's applications, and -w prints them, asks for one by number and prints its workflows.
 * Listing applications also refills AccountData's name/appId pairs, which the workflow lookup
 * indexes, so listApplications must run before a number is resolved. Both requests send the stored
 * token as the Authorization header and read resource.response from the JSON body.
 */
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Scanner;

import javafx.util.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import picocli.CommandLine;

@CommandLine.Command(name = "app")
public class Applications implements Runnable {

    @CommandLine.Option(names = {"-l", "--list"})
    private boolean showApps = false;

    @CommandLine.Option(names = {"-w", "--workflows"})
    private boolean showWorkflows = false;

    @Override
    public void run() {
        try {
            // This must come first, because accountId and token stay null without it; a missing
            // token file raises FileNotFoundException, which is caught below like the other I/O
            // errors.
            ApiCalls.getCredentials();
            if(showApps){
                listApplications();
            }
            if(showWorkflows){
                listWorkflows();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void listWorkflows() throws IOException {
        listApplications();
        Scanner sc=new Scanner(System.in);
        System.out.println("Enter the Number of the Application for which you want to list the Workflows");
        // The prompt is 1-based: entering 2 reads index 1, the second app printed. A number
        // outside the list makes get throw IndexOutOfBoundsException, and non-numeric input makes
        // nextInt throw InputMismatchException.
        int appNumber=sc.nextInt();
        System.out.println(AccountData.getAppData().get(appNumber-1).getValue());
        String url_str="http://localhost:3457/api/workflows?accountId="+AccountData.getAccountId()+"&appId="+AccountData.getAppData().get(appNumber-1).getValue();
        ArrayList<Pair<String,String>> parameters=new ArrayList<>();
        parameters.add(new Pair<>("Authorization", AccountData.getToken()));
        String workflowResponse=ApiCalls.getResponse(url_str, parameters);
        ArrayList<String> workflowList=getWorkflowsList(workflowResponse);
        Iterator iterator= workflowList.iterator();
        System.out.println("WorkFlows:");
        while (iterator.hasNext())
            System.out.println(iterator.next());
    }

    // Lists the workflows in the response's "resource" as "<n> <name>", numbered from 1.
    private ArrayList<String> getWorkflowsList(String workflowResponse) throws JSONException {
        JSONObject jsonObject=new JSONObject(workflowResponse);
        JSONObject resource =jsonObject.getJSONObject("resource");
        JSONArray response=resource.getJSONArray("response");
        ArrayList<String> workflowList=new ArrayList<>();
        for(int i=0; i<response.length(); i++){
            JSONObject workflow=(JSONObject) response.get(i);
            workflowList.add(i+1+" "+workflow.getString("name"));
        }
        return workflowList;
    }

    /**
     * Prints the numbered applications and, through getApplicationsList, replaces the stored app
     * data as a side effect.
     */
    private void listApplications() throws IOException, JSONException {
        String url_str="http://localhost:3457/api/apps?accountId="+AccountData.getAccountId();
        ArrayList<Pair<String,String>> parameters=new ArrayList<>();
        parameters.add(new Pair<>("Authorization", AccountData.getToken()));
        String appResponse=ApiCalls.getResponse(url_str, parameters);
        ArrayList<String> appList=getApplicationsList(appResponse);
        Iterator iterator= appList.iterator();
        System.out.println("Applications:");
        while (iterator.hasNext())
            System.out.println(iterator.next());
    }

    private ArrayList<String> getApplicationsList(String appResponse) throws JSONException {
        JSONObject jsonObject=new JSONObject(appResponse);
        JSONObject resource =jsonObject.getJSONObject("resource");
        JSONArray response=resource.getJSONArray("response");
        ArrayList<String> appList=new ArrayList<>();
        ArrayList<Pair<String,String>> appNameIdList=new ArrayList<>();
        // Pairs are added in the same order as the numbered lines, so the line "n name" matches
        // getAppData() index n-1; a missing name or appId throws JSONException.
        for(int i=0; i<response.length(); i++){
            JSONObject app=(JSONObject) response.get(i);
            appNameIdList.add(new Pair<>(app.getString("name"),app.getString("appId")));
            appList.add(i+1+" "+app.getString("name"));
        }
        // This replaces the previous listing rather than appending to it.
        AccountData.setAppData(appNameIdList);
        return appList;
    }

    public static void main(String[] args) {
        // Runs this command on its own, without the harness parent command.
        CommandLine.run(new Applications(), args);
    }
}
