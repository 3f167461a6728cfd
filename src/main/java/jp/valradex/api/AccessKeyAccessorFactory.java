/*
 * Builds the AccessKeyAccessor implementation named in the configuration by reflection. It falls
 * back to AccessKeyAccessorImpl when no name is set. Each getInstance call creates a new object
 * through a public constructor that takes a Context.
 */
package jp.valradex.api;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import jp.valradex.api.conf.WLApiConfigurationImpl;
import jp.valradex.api.internal.util.WMUtility;

/**
 * アクセスクラスのファクトリー
 * デフォルトでは、AccessKeyAccessorImplを返却する。
 * 拡張したクラスを使う場合、AccessKeyAccessorを継承したクラス名を設定すること。
 */
public class AccessKeyAccessorFactory {
	/**
	 * Fully qualified class used when the configured component name is empty; it is resolved only
	 * at run time, so it must match the real package and name of AccessKeyAccessorImpl.
	 */
	private static final String DEFALT_ACCESSOR_NAME = "jp.valradex.api.AccessKeyAccessorImpl";
	private WLApiConfigurationImpl config = null;
	
	/**
	 * コンストラクタ
	 * @param config コンフィグオブジェクト
	 */
	public AccessKeyAccessorFactory(WLApiConfigurationImpl config) {
		this.config = config;
	}
	
	/**
	 * インスタンス生成
	 * @param context コンテキストオブジェクト
	 * @return AccessKeyAccessor
	 * @throws WatashiMoveException
	 */
	public AccessKeyAccessor getInstance(Context context) throws WatashiMoveException {
		String accessorName = config.getAccessKeyComponent();
		if ( WMUtility.isEmpty(accessorName) ) {
			accessorName = DEFALT_ACCESSOR_NAME;
		}
		
		Class clazz;
		Constructor constructor;
		AccessKeyAccessor accessor;
		
		try {
			clazz = Class.forName(accessorName);
			// Requires a public constructor with exactly one Context parameter; a class offering
			// only a no-argument constructor fails here with NoSuchMethodException, which is
			// wrapped and rethrown.
			constructor = clazz.getConstructor(Context.class);
			accessor = (AccessKeyAccessor)constructor.newInstance(context);
		} catch (InstantiationException e) {
			throw new WatashiMoveException(accessorName + "のインスタンス生成に失敗しました", e);
		} catch (IllegalAccessException e) {
			throw new WatashiMoveException(accessorName + "のインスタンス生成に失敗しました", e);
		} catch (ClassNotFoundException e) {
			throw new WatashiMoveException(accessorName + "が見つかりませんでした", e);
		} catch (NoSuchMethodException e) {
			throw new WatashiMoveException(accessorName + "のインスタンス生成に失敗しました", e);
		} catch (IllegalArgumentException e) {
			throw new WatashiMoveException(accessorName + "のインスタンス生成に失敗しました", e);
		} catch (InvocationTargetException e) {
			throw new WatashiMoveException(accessorName + "のインスタンス生成に失敗しました", e);
		}
		
		return accessor;
	}
	
}
