// Stand-in for a web browser with the Java plug-in, on HtmlUnit 2.33: opens the page
// given (a path or a URL), starts its applets, prints each line that the page shows,
// and clicks the page's button whose id is typed on standard input.
import com.gargoylesoftware.htmlunit.AlertHandler;
import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.DomElement;
import com.gargoylesoftware.htmlunit.html.HtmlApplet;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;

public class AppletBrowser
{
	public static void main(String[] args) throws Exception
	{
		HtmlPage page = open(new URL(new File(".").toURI().toURL(), args[0]), (p, line) -> System.out.println(line));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String id = in.readLine(); id != null; id = in.readLine())
		{
			try
			{
				page.getHtmlElementById(id.trim()).click();
			}
			catch (Exception e)
			{
				System.out.println("no button " + id);
			}
		}
		Thread.currentThread().join();
	}

	public static HtmlPage open(URL url, AlertHandler shown) throws Exception
	{
		WebClient client = new WebClient(BrowserVersion.INTERNET_EXPLORER);
		client.getOptions().setAppletEnabled(true);
		client.setAlertHandler(shown);
		HtmlPage page = client.getPage(url);
		for (DomElement applet : page.getElementsByTagName("applet"))
			((HtmlApplet) applet).getApplet();
		return page;
	}
}
