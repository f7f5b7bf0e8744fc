/*
 * Turns a Volley error into a localized message string. getMessage tests the error type in a fixed
 * order: timeout gives the server-down text, server or auth failures go to handleServerError,
 * network or no-connection errors give the no-internet text, and anything else gives the general
 * error text. handleServerError reads the HTTP status and, for some codes, the server's own JSON
 * error message.
 */
package com.bm.shushi.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bm.shushi.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Returns user friendly error messages based on error response types.
 */
public class VolleyErrorHelper
{


    /**
     * Determines the type of error and returns the appropriate error message.
     */
    public static String getMessage(Object error,Context context)
    {
        // A timeout is tested first and mapped to the server-down text, not the no-internet text.
        if (error instanceof TimeoutError)
        {
            return context.getResources().getString(R.string.general_server_down);
        }
        else if (isServerProblem(error))
        {
            return handleServerError(error,context);
        }
        else if (isNetworkProblem(error))
        {
            return context.getResources().getString(R.string.general_no_internet);
        }
        return context.getResources().getString(R.string.general_error);
    }

    /**
     * Returns true if the error is instance of NetworkError or NoConnectionError.
     */
    private static boolean isNetworkProblem(Object error)
    {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * Returns true if the error is instance of ServerError or AuthFailureError.
     */
    private static boolean isServerProblem(Object error)
    {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Handles server error exception and returns appropriate message based on Http status code.
     */
    private static String handleServerError(Object err,Context context)
    {
        // The cast holds because this is reached only for ServerError or AuthFailureError, both
        // VolleyError subclasses.
        VolleyError error = (VolleyError) err;
        String message = "";

        NetworkResponse response = error.networkResponse;

        if (response != null)
        {
            switch (response.statusCode)
            {
                // For 404, 422 and 401 the body is read as a JSON object of strings; a body of
                // {"error":"x"} returns "x". The break inside the try leaves the switch, so the
                // general text below is used only when the key is missing or parsing fails.
                case 404:
                case 422:
                case 401:
                    Gson gson = new Gson();
                    try
                    {
                        // new String(byte[]) decodes the body with the platform's default charset.
                        Map<String, String> result = gson.fromJson(new String(response.data),
                                new TypeToken<Map<String, String>>()
                                {
                                }.getType());

                        if (result != null && result.containsKey("error"))
                        {
                            message = result.get("error");
                            break;
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    message = context.getResources().getString(R.string.general_error);
                    break;
                default:
                    // Any other status, such as 500, is reported as the server being down.
                    message = context.getResources().getString(R.string.general_server_down);
                    break;
            }
        }else{
        	// With no response object there is no status to inspect, so the general error text is
        	// returned.
        	message = context.getResources().getString(R.string.general_error);
        }

        return message;
    }
}
