/*
 * Console helpers for a command-line tool. One reads a y/n answer from standard input. One reads
 * hidden input from the console, asking again on blank input and returning null when the quit
 * character is typed. One copies proxy environment variables into the JVM's HTTPS proxy system
 * properties.
 */
package com.oracle.pic.rhino.common.cli.utils;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.Console;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class CliUtils {
    public static boolean promptYesNo(String prompt) throws
        Exception {
        BufferedReader br =  new BufferedReader(new InputStreamReader(System.in));

        // Loops until the trimmed, lowercased reply is exactly "y" or "n"; any other answer, "yes"
        // included, prints the prompt again.
        while (true) {
            System.out.print(prompt + "? [y/n]");
            String response = br.readLine().trim().toLowerCase();
            if (response.equals("y")) {
                return true;
            } else if (response.equals("n")) {
                return false;
            }
        }
    }

    public static char[] promptNoEcho(String prompt, char quitChar) throws
        Exception {
        while (true) {
            Console cons;
            // System.console() returns null when the JVM has no interactive console, for example
            // when input is piped, so hidden input cannot be read here.
            if ((cons = System.console()) == null) {
                throw new Exception("Internal error: unable to get console");
            }
            char response[] = cons.readPassword("%s ('%c' to quit):", prompt, quitChar);
            // readPassword returns null at end of input; throwing here stops the loop from asking
            // forever.
            if (response == null) {
                throw new Exception("end of input");
            }
            if (response.length == 0) {
                // empty response, ask again
                continue;
            } else if (response.length == 1 && response[0] == quitChar) {
                // user chose to bail out
                return null;
            }
            // Example: the input "   " has length 3 and equals a 3-space array, so the prompt
            // repeats; " a " differs and is returned as is, spaces included.
            char allSpaces[] = new char[response.length];
            Arrays.fill(allSpaces, ' ');
            if (Arrays.equals(response, allSpaces)) {
                // only spaces entered, ask again
                continue;
            }
            return response;
        }
    }

    /** derive proxy configuration settings from environment vars when available
     */
    public static void configureHttpsProxies() {
        {
            // proxy host and port settings
            String httpsProxyEnv = System.getenv("https_proxy");
            // The lowercase variable wins; the uppercase one is read only when the lowercase one
            // is unset or empty.
            if (Strings.isNullOrEmpty(httpsProxyEnv)) {
                httpsProxyEnv = System.getenv("HTTPS_PROXY");
            }
            if (!Strings.isNullOrEmpty(httpsProxyEnv)) {
                try {
                    final URL httpsProxyUrl = new URL(httpsProxyEnv);
                    System.setProperty("https.proxyHost", httpsProxyUrl.getHost());
                    final int port = httpsProxyUrl.getPort();
                    if (port > 0) {
                        System.setProperty("https.proxyPort", Integer.toString(port));
                    }
                } catch (MalformedURLException e) {
                    throw new RuntimeException("Illegal https proxy setting in system environment - " + e.getMessage(), e);
                }
            }
        }
        {
            // no proxies settings
            String noProxyEnv = System.getenv("no_proxy");
            if (Strings.isNullOrEmpty(noProxyEnv)) {
                noProxyEnv = System.getenv("NO_PROXY");
            }
            if (!Strings.isNullOrEmpty(noProxyEnv)) {
                // Turns the comma list into the pipe-separated pattern form of http.nonProxyHosts:
                // ".example.com,localhost" becomes "*.example.com|localhost", and empty items from
                // doubled commas are skipped.
                final String[] noProxies = noProxyEnv.split(",");
                final StringBuilder noProxiesModified = new StringBuilder();
                for (String noProxy : noProxies) {
                    if (!noProxy.isEmpty()) {
                        if (noProxiesModified.length() > 0) {
                            noProxiesModified.append('|');
                        }
                        if (noProxy.startsWith(".")) {
                            noProxiesModified.append('*');
                        }
                        noProxiesModified.append(noProxy);
                    }
                }

                System.setProperty("http.nonProxyHosts", noProxiesModified.toString());
            }
        }
    }
}
