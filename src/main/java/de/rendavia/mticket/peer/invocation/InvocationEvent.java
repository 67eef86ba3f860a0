/*
 * Record of one library API call, kept as strings so it parcels as six plain fields: time, type,
 * method, args JSON, result JSON and stack trace. The convenience constructor stamps the current
 * time and turns the JSON and the exception into text. The full constructor sets each field
 * directly and is also used when reading from a parcel. getResultType, the format methods and
 * appendFullInfo parse the stored strings back; text that is not valid JSON becomes a JSON string.
 */
package de.rendavia.mticket.peer.invocation;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import de.rendavia.mticket.fragment.debug.invocation.InvocationGson;

import java.util.Date;

/**
 * One recorded call of the public library API: when, which method, its arguments and result as
 * JSON, and the exception it threw. Type 1 is a query, 2 a screen start, 3 a sync.
 */
public class InvocationEvent implements Parcelable {
    /** Result types: a normal result, a false result (shown grey), an exception (shown as error). */
    public static final int RESULT_OK = 0;
    public static final int RESULT_FALSE = 1;
    public static final int RESULT_ERROR = 2;

    private final long time;
    private final int type;
    private final String method;
    private final String args;
    private final String result;
    private final String error;

    public InvocationEvent(int type, String method, Throwable exception, JsonObject args, JsonElement result) {
        // String.valueOf turns null args or a null result into the text "null", which parses as
        // JSON null.
        this(System.currentTimeMillis(), type, method, String.valueOf(args), String.valueOf(result),
                exception == null ? null : Log.getStackTraceString(exception));
    }

    public InvocationEvent(long time, int type, String method, String args, String result, String error) {
        this.time = time;
        this.type = type;
        this.method = method;
        this.args = args;
        this.result = result;
        this.error = error;
    }

    protected InvocationEvent(Parcel in) {
        this(in.readLong(), in.readInt(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getMethod() {
        return method;
    }

    public String getArgs() {
        return args;
    }

    public String getResult() {
        return result;
    }

    public String getError() {
        return error;
    }

    public int getResultType() {
        // A recorded exception takes precedence over any result.
        if (error != null) return RESULT_ERROR;
        JsonElement value = parse(result);
        // A result wrapped in an object is judged by its "value" member; if that member is
        // missing, value is null and the result counts as OK.
        if (value.isJsonObject()) value = value.getAsJsonObject().get("value");
        // Only a JSON boolean false gives RESULT_FALSE: false and {"value":false} give 1, while
        // "false" as a string, 0 or true give 0.
        boolean isFalse = value instanceof JsonPrimitive && ((JsonPrimitive) value).isBoolean() && !value.getAsBoolean();
        return isFalse ? RESULT_FALSE : RESULT_OK;
    }

    /** The arguments as JSON, indented by indent spaces per level. */
    public CharSequence formatArgs(int indent) {
        return format(args, indent);
    }

    /** The result, or the exception's first line when the call threw. */
    public CharSequence formatResult(int indent) {
        // Keeps only the first line of the stack trace, the one with the exception class and
        // message.
        if (error != null) return error.split("\n", 2)[0];
        return format(result, indent);
    }

    public void appendFullInfo(StringBuilder sb, int indent) {
        sb.append("time: ").append(new Date(time)).append('\n')
                .append("type: ").append(type).append('\n')
                .append("method: ").append(method).append('\n')
                .append("args: ").append(format(args, indent)).append('\n')
                .append("result: ").append(format(result, indent)).append('\n');
        if (error != null) sb.append("exception: ").append(error).append('\n');
    }

    private static CharSequence format(String json, int indent) {
        return InvocationGson.toIndentedJson(parse(json), indent);
    }

    /**
     * Text that is not valid JSON comes back as a string primitive, so formatting still shows it
     * instead of throwing.
     */
    private static JsonElement parse(String json) {
        try {
            return JsonParser.parseString(json);
        } catch (RuntimeException e) {
            return new JsonPrimitive(String.valueOf(json));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor.
        dest.writeLong(time);
        dest.writeInt(type);
        dest.writeString(method);
        dest.writeString(args);
        dest.writeString(result);
        dest.writeString(error);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InvocationEvent> CREATOR = new Creator<InvocationEvent>() {
        @Override
        public InvocationEvent createFromParcel(Parcel in) {
            return new InvocationEvent(in);
        }

        @Override
        public InvocationEvent[] newArray(int size) {
            return new InvocationEvent[size];
        }
    };
}
