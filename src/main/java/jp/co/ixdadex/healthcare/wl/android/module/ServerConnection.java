/*
 * Sends a JSON payload as a form POST to a server path built from two stored properties, and
 * returns the response body as bytes. The constructor fixes the scheme and base URL once. send
 * then picks the HTTP or HTTPS routine by that scheme, and both routines share the same timeouts,
 * request shape and error handling. Any failure, whether a thrown exception or a status other than
 * 200, becomes a ModuleError code. The device's airplane-mode and connectivity state are used to
 * tell I/O causes apart, and the error is thrown unchecked through sneakyThrow.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

class ServerConnection {

    // コネクションタイムアウト（msec）
    private final int connectTimeout = 60 * 1000;
    // レスポンスタイムアウト（msec）
    private final int readTimeout = 60 * 1000;

    private final int httpPort = 80;
    private final int httpsPort = 443;
    private final String httpScheme = "http://";
    private final String httpsScheme = "https://";
    /**
     * Requires http or https, then "://" and at least one allowed character; a character outside
     * the class, such as the space in a server name "my host", makes the match fail.
     */
    private final String urlPattern = "^(http|https)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)$";
    private Context context;
    private String portSetting;
    private String scheme;
    private String serverName;
    private String baseUrl;

    public ServerConnection(Context context) {
        this.context = context;

        // Only the exact strings "80" and "443" are accepted, and they only pick the scheme: the
        // port number itself is never put into baseUrl.
        portSetting = WLEquipment.readProperty("serverport");
        if (portSetting.equals(Integer.toString(httpPort))) {
            scheme = httpScheme;
        } else if (portSetting.equals(Integer.toString(httpsPort))) {
            scheme = httpsScheme;
        } else {
            throw new IllegalArgumentException("invalid assets");
        }

        serverName = WLEquipment.readProperty("servername");

        baseUrl = scheme + serverName + "/cs/";
        if (!baseUrl.matches(urlPattern)) {
            throw new IllegalArgumentException("invalid assets");
        }
    }

    /**
     * Holds nothing to release, because each send opens and disconnects its own connection.
     */
    public void close() {
    }

    private void handleHttpStatus(int code) {
        ModuleError exception = null;

        LogHelper.log("HTTP STATUS : " + code);

        // Always throws. Unlisted codes fall to errorBadGateway with the code in the exception
        // message, and the two-argument constructor leaves getDetail null. For example, 404 gives
        // "com error(404)", and -1 from getResponseCode for a malformed reply gives "com
        // error(-1)"; 400 maps to errorTimeout and 503 to errorServiceUnavailable.
        exception = new ModuleError(ModuleError.errorBadGateway, "com error(" + code + ")");
        if (code == 400) {
            exception = new ModuleError(ModuleError.errorTimeout, null);
        } else if (code == 503) {
            exception = new ModuleError(ModuleError.errorServiceUnavailable, null);
        }
        throw sneakyThrow(exception);
    }

    private void handleException(Throwable t) {
        ModuleError exception;

        LogHelper.log("EXCHANGE : " + t);

        String message = t.getMessage();

        // Order matters: SocketTimeoutException is an InterruptedIOException, and it and
        // SSLException are both IOExceptions, so testing IOException earlier would hide the more
        // specific codes.
        if (t instanceof SocketTimeoutException) {
            exception = new ModuleError(ModuleError.errorSocketTimeout, message);
        } else if(t instanceof SSLException) {
            exception = new ModuleError(ModuleError.errorSsl, message);
        } else if (t instanceof InterruptedIOException) {
            exception = new ModuleError(ModuleError.errorTimeout, message);
        } else if(t instanceof IOException) {
            // Among other I/O failures, airplane mode gives errorNetworkIo; otherwise a connected
            // active network points to the server side (errorIo), and no network gives
            // errorOffline.
            if(isAirplaneModeOn()) {
                exception = new ModuleError(ModuleError.errorNetworkIo, message);
            } else {
                if (isNetworkAvailable()) {
                    exception = new ModuleError(ModuleError.errorIo, message);
                } else {
                    exception = new ModuleError(ModuleError.errorOffline, message);
                }
            }
        } else if (t instanceof SecurityException) {
            exception = new ModuleError(ModuleError.errorSecurity, message);
        } else if (t instanceof OutOfMemoryError) {
            exception = new ModuleError(ModuleError.errorOutOfMemory, message);
        } else {
            exception = new ModuleError(ModuleError.errorNone, message);
        }
        // Always throws, so a caller never continues past the call; the message may be null when
        // the cause had none.
        throw sneakyThrow(exception);
    }

    private byte[] sendHttp(String service, byte[] json) {

        int status = 0;
        byte[] result = null;
        String param = null;
        HttpURLConnection http = null;
        OutputStream out = null;
        InputStream in = null;
        BufferedReader reader = null;
        URL url = null;

        // The server reads the payload from the form field "json", URL-encoded as UTF-8 so that a
        // '+', '&' or '%' in a value reaches it as it was.
        param = "json=" + Uri.encode(new String(json));

        try {
            url = new URL(baseUrl + service);
            http = (HttpURLConnection)url.openConnection();
            http.setRequestMethod("POST");
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            http.setUseCaches(false);
            http.setDoInput(true);
            http.setConnectTimeout(connectTimeout);
            http.setReadTimeout(readTimeout);
            http.setDoOutput(true);
            out = http.getOutputStream();
            // Uri.encode leaves only ASCII characters, so the default charset used by getBytes
            // does not change the body.
            out.write(param.getBytes());
            out.flush();
            out.close();
            status = http.getResponseCode();

            // Any other status, including other 2xx codes, leaves result null and is turned into
            // an error after the finally block.
            if (status == HttpURLConnection.HTTP_OK) {
                in = http.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                String line = null;

                // readLine drops line breaks, so a body of "a\nb" comes back as "ab".
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                result = new String(sb).getBytes();
            }

        } catch (SSLException e) {
            // SSLException must be caught before its superclass IOException; every catch branch
            // ends in handleException, which throws a ModuleError.
            LogHelper.log(e.getMessage());
            handleException(e);
        } catch (IOException e) {
            LogHelper.log(e.getMessage());
            handleException(e);
        } catch (Throwable t) {
            handleException(t);
        } finally {
            // Runs even while a ModuleError from the catch blocks is propagating; if a close here
            // fails, its ModuleError replaces the earlier one.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (in != null) {
                    in.close();
                }
                if (http != null) {
                    http.disconnect();
                }
            } catch (IOException e) {
                handleException(e);
            } catch (Throwable t) {
                LogHelper.log(t.getMessage());
                handleException(t);
            }
        }

        // Reached only when no exception was thrown, so on a normal return the status was 200 and
        // result is non-null, though possibly empty.
        if (status != HttpURLConnection.HTTP_OK) {
            handleHttpStatus(status);
        }

        return result;
    }

    /**
     * Same steps as sendHttp, but the connection is cast to HttpsURLConnection; send calls this
     * only when the scheme is https, whose URLs open that connection type.
     */
    private byte[] sendHttps(String service, byte[] json) {

        int status = 0;
        byte[] result = null;
        String param = null;
        HttpsURLConnection https = null;
        OutputStream out = null;
        InputStream in = null;
        BufferedReader reader = null;
        URL url = null;

        param = "json=" + Uri.encode(new String(json));

        try {
            url = new URL(baseUrl + service);
            https = (HttpsURLConnection)url.openConnection();
            https.setRequestMethod("POST");
            https.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            https.setUseCaches(false);
            https.setDoInput(true);
            https.setConnectTimeout(connectTimeout);
            https.setReadTimeout(readTimeout);
            https.setDoOutput(true);
            out = https.getOutputStream();
            out.write(param.getBytes());
            out.flush();
            out.close();
            status = https.getResponseCode();

            if (status == HttpURLConnection.HTTP_OK) {
                in = https.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                String line = null;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                result = new String(sb).getBytes();
            }

        } catch (SSLException e) {
            LogHelper.log(e.getMessage());
            handleException(e);
        }  catch (IOException e) {
            LogHelper.log(e.getMessage());
            handleException(e);
        } catch (Throwable t) {
            handleException(t);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (in != null) {
                    in.close();
                }
                if (https != null) {
                    https.disconnect();
                }
            }  catch (IOException e) {
                handleException(e);
            } catch (Throwable t) {
                LogHelper.log(t.getMessage());
                handleException(t);
            }
        }

        if (status != HttpURLConnection.HTTP_OK) {
            handleHttpStatus(status);
        }

        return result;
    }

    public byte[] send(String service, byte[] json) {
        byte[] result = null;

        // The constructor fixed scheme to one of the two constant strings, so any value other than
        // httpsScheme means plain HTTP.
        if (scheme.equals(httpsScheme)) {
            result = sendHttps(service, json);
        } else {
            result = sendHttp(service, json);
        }

        return result;
    }

    boolean isAirplaneModeOn() {
        // Treats an unset setting as 0, meaning off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }

    boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager  = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // unavailable.
        return info != null && info.isConnected();
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at run time and the ModuleError is thrown
        // as it is. T is inferred as RuntimeException at each call, so callers need no throws
        // clause, and the throw in front of each call tells the compiler that control ends there.
        throw (T) thrown;
    }
}
