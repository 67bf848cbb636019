package com.briretix.student.lib.api;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.briretix.student.lib.api.response.BasicResp;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converts request bodies to JSON, and replies through GsonResponseBodyConverter, which unwraps
 * the code/obj envelope. The parser is the one that @ParserInfo on the declared result class names:
 * a BasicTypeAdapter (built with this factory's Gson) that reads the whole body itself, or else an
 * envelope class, by default BasicResp, whose obj is read as the declared result type.
 */
public class GsonConverterFactory extends Converter.Factory {

    /**
     * Every request body is sent with this type, whatever the parameter's declared type.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static GsonConverterFactory create() {
        // Uses a default-configured Gson for both directions.
        return new GsonConverterFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Results whose class has no @ParserInfo are read through the BasicResp envelope.
        Class parser = BasicResp.class;
        // The annotation is read from the raw class, so for List<Foo> it is List that must carry
        // it, not Foo.
        ParserInfo info = TypeToken.get(type).getRawType().getAnnotation(ParserInfo.class);
        if (info != null) {
            parser = info.parser();
        }
        TypeAdapter adapter;
        if (TypeAdapter.class.isAssignableFrom(parser)) {
            try {
                // The parser needs a public constructor taking Gson. Otherwise this fails when
                // Retrofit asks for the converter, not per call.
                adapter = (TypeAdapter) parser.getConstructor(Gson.class).newInstance(gson);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot create parser " + parser.getName(), e);
            }
        } else {
            // For example, a Foo result is read as BasicResp<Foo>. The envelope must declare
            // exactly one type parameter, or Gson rejects the parameterized type.
            adapter = gson.getAdapter(TypeToken.getParameterized(parser, type));
        }
        return new GsonResponseBodyConverter<>(adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Request parameter type and annotations are ignored; the value is serialized as it is.
        return value -> RequestBody.create(JSON, gson.toJson(value));
    }
}
