/*
 * Supplies the mediation adapter's settings, read from the increase.json asset. build reads the
 * asset into one string, parses it with JsonUtils, and copies provider, appId, consent and the
 * extra object into fields that the IncreaseAdapterParameters getters return. setRoleBundle can
 * later add keys to the extra Bundle. The consent string and custom parameters are not taken from
 * the config and return null.
 */
package com.lanrato.riversdk.ads.monetization;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.lanrato.riversdk.ads.monetization.adapter.IncreaseAdapterParameters;
import com.lanrato.riversdk.ads.monetization.utils.JsonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class IncreaseParametersImpl implements IncreaseAdapterParameters {

    public static final String KEY_PROVIDER = "provider";
    public static final String KEY_APP_ID = "appId";
    public static final String KEY_EXTRA = "extra";
    public static final String KEY_CONSENT = "consent";
    private static final String configFileName = "increase.json";

    private String providerName;
    private String adUnitId;
    private boolean consentStatus = false;
    private Bundle extraParameters;
    private JSONObject configJson;

    @Override
    public String getProviderName() {
        return providerName;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getConsentString() {
        return null;
    }

    @Override
    public Bundle getExtraParameters() {
        return extraParameters;
    }

    @Override
    public Bundle getCustomParameters() {
        return null;
    }

    @Override
    public Boolean hasUserConsent() {
        return consentStatus;
    }

    /**
     * Use this instead of the implicit constructor, because parseConfigJSON runs only here; a
     * plainly constructed instance keeps every field at its default.
     */
    public static IncreaseParametersImpl build(Context context) {
        String configData = readLocalMediationConfig(context, configFileName);
        IncreaseParametersImpl parameters = new IncreaseParametersImpl();
        parameters.configJson = JsonUtils.deserialize(configData);
        parameters.parseConfigJSON();
        return parameters;
    }

    /**
     * Line breaks are dropped when the lines are joined. On an IOException, for example a missing
     * asset, the trace is printed and whatever was read so far is returned, possibly an empty
     * string.
     */
    private static String readLocalMediationConfig(Context context, String fileName) {
        BufferedReader reader = null;
        StringBuilder configData = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            reader = new BufferedReader(
                    new InputStreamReader(assetManager.open(fileName)));
            String line;
            while ((line = reader.readLine()) != null) {
                configData.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return configData.toString();
    }

    private void parseConfigJSON() {
        // If parsing produced no object, the fields keep their defaults: null provider and ad unit
        // id, consent false, and no extras.
        if (configJson != null) {
            providerName = JsonUtils.getString(configJson, KEY_PROVIDER, null);
            adUnitId = JsonUtils.getString(configJson, KEY_APP_ID, null);
            consentStatus = JsonUtils.getBoolean(configJson, KEY_CONSENT, false);
            extraParameters = JsonUtils.toBundle(JsonUtils.getJSONObject(configJson, KEY_EXTRA));
        }
    }

    public void setRoleBundle(Bundle bundle) {
        // With no extras configured, the caller's Bundle object itself is adopted, so later
        // additions to extras also change the caller's Bundle. Otherwise its keys are copied in,
        // replacing same-named ones.
        if (extraParameters == null) {
            extraParameters = bundle;
        } else {
            extraParameters.putAll(bundle);
        }
    }
}
