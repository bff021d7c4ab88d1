/*
 * Turns the payload of a PostDataListMessage into a list of objects of type T. When the message is
 * flagged as compressed, the text is Base64-decoded and un-gzipped first; otherwise it is read as
 * UTF-8 text. Elements are read one at a time from the JSON array by Gson, so only one element is
 * being decoded at a time.
 */
package com.belberen.xdorders.data.network_client

import android.util.Base64

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.zip.GZIPInputStream

import pt.xd.xdmapi.networkmessages.PostDataListMessage

class PostDataListMessageStreamParser {
	companion object {
        @Throws(IOException::class)
        inline fun <reified T> parse(message: PostDataListMessage, gsonBuilder: GsonBuilder? = null): ArrayList<T?> {
            val gson = gsonBuilder?.create() ?: Gson()

            val reader = if (message.objectIsCompressed) {
                val inputStream = GZIPInputStream(ByteArrayInputStream(
                        Base64.decode(message.objectString, 0)))
                BufferedReader(inputStream.reader(Charsets.UTF_8))
            } else {
                BufferedReader(ByteArrayInputStream(
                        message.objectString.toByteArray(Charsets.UTF_8)).reader(Charsets.UTF_8))
            }

            val jsonReader = JsonReader(reader)

            val list = ArrayList<T?>()
            // The payload must be a top-level JSON array, or reading stops with an exception here.
            jsonReader.beginArray()
            while (jsonReader.hasNext()) {
                // A JSON null element is added as a null entry, which is why the list holds T?.
                val readJson = gson.fromJson<T>(jsonReader, T::class.java)

                list.add(readJson)
            }
            jsonReader.endArray()
            jsonReader.close()
            reader.close()

            return list
        }
    }
}
