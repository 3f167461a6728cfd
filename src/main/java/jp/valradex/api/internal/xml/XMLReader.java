/*
 * Loads XML from the Android app's assets and either returns it as an XMLObject or binds it to a
 * caller-chosen type. read opens the asset through getInputStreamFromAsset, parses it with a
 * default DOM builder and closes the stream. readDataFile builds on read and getMap, going from
 * XML to nested maps, then to a JSON string, then to the target object.
 */
package jp.valradex.api.internal.xml;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.conf.ConfigurationException;
import jp.valradex.api.internal.json.JSONParser;

import lombok.SneakyThrows;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * XMLを抽象化したJavaオブジェクトに変換するクラス
 *
 */
public class XMLReader {

    public InputStream getInputStreamFromAsset(String fileName, Context context)
            throws IOException {
        // Opens a file by name inside the app assets; the caller owns the stream and must close
        // it.
        return context.getAssets().open(fileName);
    }

    /**
     * XMLファイルを読み取る
     *
     * @param xmlFile XMLファイルのパス
     * @return {@link XMLObject}オブジェクト
     * @throws ConfigurationException 設定ファイルのロード、パースが失敗した場合
     */
    public XMLObject read(String xmlFile, Context context) throws ConfigurationException {

        final Document doc;

        try {

            final DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            InputStream inputStream = this.getInputStreamFromAsset(xmlFile, context);
            try {
                doc = dBuilder.parse(inputStream);
            } finally {
                // Closes the asset stream whether parsing succeeds or throws, before any exception
                // is wrapped below.
                inputStream.close();
            }
            return new XMLObject(doc);

        } catch (ParserConfigurationException e) {
            throw new ConfigurationException(e);
        } catch (SAXException e) {
            throw new ConfigurationException(e);
        } catch (IOException e) {
            throw new ConfigurationException(e);
        }

    }

    /**
     * xmlをdataクラスにパースする
     *
     * @param path    ファイルパス
     * @param context コンテキスト
     * @param data    データクラス
     * @return データクラス
     * @throws ConfigurationException 設定ファイルあるいはAPIレスポンスの不正
     */
    @SneakyThrows
    public <T> T readDataFile(String path, Context context,
                              final TypeReference<T> data) {

        try {
            Map<String, Object> map = read(path, context).getMap();

            final JSONParser parser = new JSONParser();
            final String json = parser.encode(map);

            // Writing the map as JSON and parsing it back lets JSONParser bind the nested maps,
            // lists and strings to the TypeReference type.
            return parser.parse(json, data);
        } catch (ConfigurationException e) {
            // Rethrown as is; @SneakyThrows lets this checked exception escape although the method
            // declares no throws clause.
            throw e;
        } catch (WatashiMoveException e) {
            // Other failures are rewrapped around their cause, dropping the WatashiMoveException
            // wrapper itself.
            throw new ConfigurationException((Exception) e.getCause());
        }
    }
}
