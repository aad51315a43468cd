package com.zalvebex.youyou.network;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The converter ApiService's Retrofit uses: Gson.
 */
class ConverterFactories {

    static Converter.Factory gson() {
        return GsonConverterFactory.create();
    }
}
