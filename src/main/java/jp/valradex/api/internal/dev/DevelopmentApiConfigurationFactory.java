/*
 * Builds the development API configuration from an XML document. Each "scinario" element becomes a
 * Scinario keyed by its api attribute. The Scinario holds an optional numeric index and the file
 * names from the api_data_file elements under it. Any missing, duplicate or malformed entry throws
 * ConfigurationException and discards the whole parse. Only after every element passes is the map
 * stored on a new DevelopmentApiConfigurationImpl. Lombok's SneakyThrows lets checked exceptions
 * leave the method without being declared.
 */
package jp.valradex.api.internal.dev;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.valradex.api.conf.ConfigurationException;
import jp.valradex.api.conf.DevelopmentApiConfigurationImpl;
import jp.valradex.api.internal.util.WMUtility;
import jp.valradex.api.internal.xml.XMLObject;
import lombok.SneakyThrows;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 動作確認用API設定のセットアップを行うクラスです。
 */
public class DevelopmentApiConfigurationFactory {

	public DevelopmentApiConfigurationFactory() {
	}

	/**
	 * API設定のXMLを解析します。
	 * @param apiConf API設定のXML
	 * @return API設定
	 */
	@SneakyThrows
	public DevelopmentApiConfigurationImpl parseDevelopmentApiConfiguration(XMLObject apiConf) {

		DevelopmentApiConfigurationImpl apiConfigurationImpl = new DevelopmentApiConfigurationImpl();

		Document doc = apiConf.getDocument();

		// The search covers every descendant of the document, in document order, so nested
		// scinario elements are also picked up.
		NodeList nodeList = doc.getElementsByTagName("scinario");

		Map<String, Scinario> scinarioMap = new HashMap<String, Scinario>();

		if (nodeList == null || nodeList.getLength() == 0) {
			throw new ConfigurationException("APIごとの設定情報がありません。");
		}

		for (int i = 0; i < nodeList.getLength(); i++) {

			Element node = (Element) nodeList.item(i);
			String api = node.getAttribute("api");

			if (WMUtility.isEmpty(api)) {
				// The reported position is the zero-based loop counter, so the first scinario
				// element shows as 0.
				throw new ConfigurationException(WMUtility.makeMessage("API名が設定されていません。（%s行目）", String.valueOf(i)));
			}

			// Duplicates are found by exact string match on the api attribute, because the map is
			// keyed by it.
			if (scinarioMap.containsKey(api)) {
				throw new ConfigurationException(WMUtility.makeMessage("API名が重複しています。API名=%s", api));
			}

			String index = node.getAttribute("index");

			Scinario scinario = new Scinario();
			scinario.setApiName(api);

			if (!WMUtility.isEmpty(index)) {

				try {
					Integer indexNumber = Integer.parseInt(index);
					scinario.setIndex(indexNumber);
				} catch (NumberFormatException exp) {
					throw new ConfigurationException(WMUtility.makeMessage("index属性に数値以外が設定されています。API名=%s, index=%s", api, index));
				}
			}

			// This searches only beneath the current scinario element, so files under one scenario
			// never leak into another.
			NodeList apiDataFileNodeList = node.getElementsByTagName("api_data_file");
			List<String> fileNameList = new ArrayList<String>();

			if (apiDataFileNodeList == null || apiDataFileNodeList.getLength() == 0) {
				throw new ConfigurationException(WMUtility.makeMessage("APIデータファイル情報が設定されていません。API名=%s", api));
			}

			for (int j = 0; j < apiDataFileNodeList.getLength(); j++) {

				Element fileNameElement = (Element) apiDataFileNodeList.item(j);
				String fileName = fileNameElement.getAttribute("file");

				if (WMUtility.isEmpty(fileName)) {
					throw new ConfigurationException(WMUtility.makeMessage("APIデータファイル名が設定されていません。API名=%s,（%s行目）", api, String.valueOf(j)));
				}

				fileNameList.add(fileName);
			}

			scinario.setFileName(fileNameList.toArray(new String[0]));

			scinarioMap.put(api, scinario);

			// This runs after the put, but a throw here abandons the local map, so nothing partial
			// is kept. With two files, index 2 fails because 2 >= 2, while index 1 passes.
			if (scinario.getIndex() >= scinario.getFileName().length) {
				throw new ConfigurationException(WMUtility.makeMessage("APIデータファイル数を超える値がindexに指定されています。API名=%s, APIデータファイル数=%s, index属性=%s", api, String.valueOf(fileNameList.size())
					, index));
			}
		}

		apiConfigurationImpl.setScinario(scinarioMap);

		return apiConfigurationImpl;
	}
}
