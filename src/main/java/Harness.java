/*
 * Entry point that registers login and app as subcommands; RunLast runs the last command parsed,
 * so "harness app -l" runs Applications and a bare "harness" prints the banner.
 */
import picocli.CommandLine;

@CommandLine.Command(name = "harness")
public class Harness implements Runnable
{
    public static void main(String args[])
    {
        CommandLine commandline = new CommandLine(new Harness());
        commandline.addSubcommand("login", new Login());
        commandline.addSubcommand("app", new Applications());
        commandline.parseWithHandler(new CommandLine.RunLast(),args);
    }

    @Override
    public void run() 
    {
        System.out.println("The popular harness command");
    }
}
