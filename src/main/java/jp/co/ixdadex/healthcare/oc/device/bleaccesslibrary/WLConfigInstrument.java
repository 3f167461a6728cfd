/*
 * Parses a WL device's configuration text, supplied as bytes, into typed settings and serves them
 * back by numeric item ID. getWLInstrument reads UTF-8 lines into a key-to-text table. Key=value
 * lines that contain a colon get a func_GETDATAn_ prefix, where n comes from the latest
 * [func...GETDATAn...] header, and the highest n is recorded. The private constructor then walks
 * CONF_KEY in row order and expands its # and & placeholders into concrete keys. Each value it
 * finds goes to setConstantValue or setConstantValueForProtocol, which convert it through
 * str2Value and store it here, in a WLConfigSegmentSetting or in a WLConfigSegmentData. Row order
 * carries the dependencies: the data type count, the info block count and protocol_func_count are
 * stored before the rows whose arrays they size, and getConstantValue and getBitLayout read the
 * stored values back with index checks.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * This class has WL device Specific data 
 * read from WL Properties file.
 */
class WLConfigInstrument
{
	//Adding definition of commands
	static final int PROTOCOL_FUNC_COUNT = 70;
	/**
	 * FUNC_COMMAND_ATTR, FUNC_COMMAND and FUNC_RESPONSE equal CONF_KEY rows 71 to 73, the rows
	 * whose keys contain &, and setConstantValueForProtocol switches on them; PROTOCOL_FUNC_COUNT
	 * is row 70, the same value as CONFID_FUNC_GETDATA4+1 used in the value switches.
	 */
	static final int FUNC_COMMAND 		= 72;
	static final int FUNC_COMMAND_ATTR 	= 71;
	static final int FUNC_RESPONSE 		= 73;

	/**
	 * Highest GETDATA group number found by getWLInstrument, stored through CONF_KEY row 70; it
	 * bounds the & loop in the constructor and sizes the per-command arrays, so row 70 must stay
	 * ahead of rows 71 to 73.
	 */
	private int protocol_func_count = 0;
	
	//コンフィグ項目
	static final int CONFID_CMN_MODEL_ID					= 0;
	/**
	 * Each CONFID value is the CONF_KEY row holding that item's key and value type, and the same
	 * number is the case label in setConstantValue and getConstantValue, so a new item needs a
	 * matching row and matching cases.
	 */
	static final int CONFID_CMN_VENDER_ID					= 1;
	static final int CONFID_CMN_PRODUCT_ID					= 2;
	static final int CONFID_CMN_NUM_OF_DATA_TYPE			= 3;
	static final int CONFID_CMN_WORD_SIZE_IN_BYTES			= 4;
	static final int CONFID_CMN_RES_HEADER_SIZE				= 5;
	static final int CONFID_CMN_RES_CHECK_SIZE				= 6;
	static final int CONFID_CMN_RES_RESULT_OFFSET			= 7;
	static final int CONFID_CMN_RES_MAX_FRAME_SIZE			= 8;
	static final int CONFID_CMN_SOUND						= 9;

	/**
	 * Rows 10 to 19 of CONF_KEY are null placeholders so these IDs can still index the table
	 * directly; the constructor skips null rows.
	 */
	static final int CONFID_CLEAR_EACH_DATA					= 20;
	static final int CONFID_SET_READ_ADDR 					= 21;
	static final int CONFID_SET_READ_SIZE 					= 22;
	static final int CONFID_SET_WRITE_ADDR					= 23;
	static final int CONFID_SET_WRITE_SIZE					= 24;
	static final int CONFID_SET_POINTER_UNSEND_SIZE			= 25;
	static final int CONFID_SET_POINTER_BYTE_OFFSET_R		= 26;
	static final int CONFID_SET_POINTER_BYTE_OFFSET_W		= 27;
	static final int CONFID_SET_POINTER_BIT_LAYOUT			= 28;
	static final int CONFID_SET_POINTER_CORRECTION			= 29;
	static final int CONFID_SET_POINTER_MIN					= 30;
	static final int CONFID_SET_POINTER_MAX					= 31;
	static final int CONFID_SET_POINTER_CLEAR_VALUE			= 32;
	static final int CONFID_SET_UNSEND_BYTE_OFFSET_R		= 33;
	static final int CONFID_SET_UNSEND_BYTE_OFFSET_W		= 34;
	static final int CONFID_SET_UNSEND_BIT_LAYOUT			= 35;
	static final int CONFID_SET_UNSEND_MIN					= 36;
	static final int CONFID_SET_UNSEND_CLEAR_VALUE			= 37;
	static final int CONFID_SET_INFO_READ_ADDRESS			= 38;
	static final int CONFID_SET_INFO_WRITE_ADDRESS			= 39;
	static final int CONFID_SET_INFO_NUM_OF_BLOCKS			= 40;
	static final int CONFID_SET_INFO_BLOCK_ADDR_OFFSET		= 41;
	static final int CONFID_SET_INFO_BLOCK_SIZE				= 42;
	/**
	 * Rows 43 to 49 are null, so the data segment IDs start at row 50.
	 */
	static final int CONFID_DATA_ADDRESS					= 50;
	static final int CONFID_DATA_NUM_OF_DATA				= 51;
	static final int CONFID_DATA_SIZE						= 52;
	static final int CONFID_DATA_ADDRESS_STEP				= 53;
	static final int CONFID_CMN_CONNECT_TYPE				= 54;
	static final int CONFID_CMN_COMMAND_LIST				= 55;
	//コマンド
	static final int CONFID_FUNC_GETPRODUCTINDEX		= 56;
	static final int CONFID_FUNC_READMEMORYAREA			= 57;
	static final int CONFID_FUNC_WRITEMEMORYAREA		= 58;
	static final int CONFID_FUNC_ENDOK					= 59;
	static final int CONFID_FUNC_ENDERR					= 60;
	static final int CONFID_FUNC_GETDATA1				= 61;
	static final int CONFID_FUNC_GETDATA2				= 62;
	//追加コンフィグ項目
	static final int CONFID_SET_NUM_OF_UNSEND_ADDRESS_W	= 63;
	static final int CONFID_DATA_RESPONSE_MAX_FRAME_SIZE_FELICA	= 64;
	static final int CONFID_DATA_RESPONSE_MAX_FRAME_SIZE_WLB10	= 65;
	static final int CONFID_DATA_RESPONSE_BCC_BYTE_OFFSET	= 66;
	static final int CONFID_DATA_RESPONSE_FRAME_LENGTH_BYTE_OFFSET	= 67;
	
	/**
	 * GETDATA3 and GETDATA4 sit after the added rows 63 to 67, so their IDs follow those rows
	 * rather than CONFID_FUNC_GETDATA2.
	 */
	static final int CONFID_FUNC_GETDATA3				= 68;
	static final int CONFID_FUNC_GETDATA4				= 69;
	
	/**
	 * Column positions inside each CONF_KEY row: the key pattern, and the one-letter value type
	 * that str2Value checks.
	 */
	final static private int INDEX_KEY = 0;  //キー項目用インデックス
    final static private int INDEX_VAL_TYPE = 1; //値項目タイプ指定ようインデックス
	//コンフィグ項目名、値タイプ（配列）

    private final static int SIZE_CONTENT = 10240;

    /**
     * Key patterns and value types, indexed by CONFID. In a key, # becomes a 1-based data type,
     * block or field number and & a GETDATA group number. The type letter selects the conversion:
     * D decimal, H hexadecimal, B a true-or-false flag, and S text that is never passed to
     * str2Value. The constructor visits rows in array order, so a count row must come before any
     * row it sizes.
     */
    final private String[][] CONF_KEY = new String[][]{
    	/*INDEX_CMN_MODEL_ID	                    */{"model_id","S"},
		/*INDEX_CMN_VENDER_ID                 */{"hid_vender_id","S"},
		/*INDEX_CMN_PRODUCT_ID                */{"hid_product_id","S"},
		/*INDEX_CMN_NUM_OF_DATA_TYPE          */{"index_num_of_datatypes","D"},
		/*INDEX_CMN_WORD_SIZE_IN_BYTES	      */{"word_size_in_bytes","D"},
		/*INDEX_CMN_RES_HEADER_SIZE           */{"data_response_header_size","D"},
		/*INDEX_CMN_RES_CHECK_SIZE            */{"data_response_check_size","D"},
		/*INDEX_CMN_RES_RESULT_OFFSET         */{"data_response_result_byte_offset","D"},
		/*INDEX_CMN_RES_MAX_FRAME_SIZE        */{"data_response_max_frame_size","D"},
		/*INDEX_CMN_SOUND               	  */{"sound","D"},
/*10*/ 	/*                                      */{null,null},
        /*                                      */{null,null},
		/*                                      */{null,null},
		/*                                      */{null,null},
		/*                                      */{null,null},
		/*15                                    */{null,null},
		/*                                      */{null,null},
		/*                                      */{null,null},
		/*                                      */{null,null},
		/*                                      */{null,null},
		/*20INDEX_CLEAR_EACH_DATA               */{"index_clear_each_data","B"},
		/*INDEX_SET_READ_ADDR                   */{"index_setting_read_address","H"},
		/*INDEX_SET_READ_SIZE                   */{"index_setting_read_size","D"},
		/*INDEX_SET_WRITE_ADDR                  */{"index_setting_write_address","H"},
		/*INDEX_SET_WRITE_SIZE                  */{"index_setting_write_size","D"},
		/*25INDEX_SET_POINTER_UNSEND_SIZE       */{"index_setting_pointer_unsend_size","D"},
		/*INDEX_SET_POINTER_BYTE_OFFSET_R       */{"index_#_data_pointer_byte_offset_in_read","D"},
		/*INDEX_SET_POINTER_BYTE_OFFSET_W       */{"index_#_data_pointer_byte_offset_in_write","D"},
		/*INDEX_SET_POINTER_BIT_LAYOUT          */{"index_#_data_pointer_bit_layout","S"},
		/*INDEX_SET_POINTER_CORRECTION          */{"index_#_data_pointer_latest_pos_correction","D"},
		/*30INDEX_SET_POINTER_MIN               */{"index_#_data_pointer_min","D"},
		/*INDEX_SET_POINTER_MAX                 */{"index_#_data_pointer_max","D"},
		/*INDEX_SET_POINTER_CLEAR_VALUE         */{"index_#_data_pointer_clear_value","H"},
		/*INDEX_SET_UNSEND_BYTE_OFFSET_R        */{"index_#_num_of_unsend_byte_offset_in_read","D"},
		/*INDEX_SET_UNSEND_BYTE_OFFSET_W        */{"index_#_num_of_unsend_byte_offset_in_write","D"},
		/*35INDEX_SET_UNSEND_BIT_LAYOUT         */{"index_#_num_of_unsend_bit_layout","S"},
		/*INDEX_SET_UNSEND_MIN                  */{"index_#_num_of_unsend_min","D"},
		/*INDEX_SET_UNSEND_CLEAR_VALUE          */{"index_#_num_of_unsend_clear_value","H"},
		/*INDEX_SET_INFO_READ_ADDRESS           */{"index_setting_info_read_address","H"},
		/*INDEX_SET_INFO_WRITE_ADDRESS          */{"index_setting_info_write_address","H"},
		/*40INDEX_SET_INFO_NUM_OF_BLOCKS        */{"index_setting_info_num_of_blocks","D"},
		/*INDEX_SET_INFO_BLOCK_ADDR_OFFSET      */{"index_setting_info_block_#_address_offset","D"},
		/*INDEX_SET_INFO_BLOCK_SIZE             */{"index_setting_info_block_#_size","D"},
		/*                                      */{null,null},
		/*                                      */{null,null},
		/*45                                    */{null,null},
		/*                                      */{null,null},
		/*                                      */{null,null},
		/*                                      */{null,null},
		/*                                      */{null,null},
		/*50INDEX_DATA_ADDRESS                   */{"data_#_address","H"},
		/*INDEX_DATA_NUM_OF_DATA                */{"data_#_num_of_data","D"},
		/*INDEX_DATA_SIZE                       */{"data_#_size","D"},
		/*INDEX_DATA_ADDRESS_STEP               */{"data_#_address_step","D"},
		/*INDEX_CONNECT_TYPE                    */{"connect_type","S"},
		/*55INDEX_COMMAND_LIST                  */{"command_list","S"},
		/*56INDEX_GET_PRODUCT_INDEX             */{"func_GETPRODUCTINDEX_command","B"},
		/*57INDEX_READ_MEMORY_AREA               */{"func_READMEMORYAREA_command","B"},
		/*58INDEX_WRITE_MEMORY_AREA              */{"func_WRITEMEMORYAREA_command","B"},
		/*59INDEX_END_OK                         */{"func_ENDOK_command","B"},
		/*60INDEX_END_ERR                        */{"func_ENDERR_command","B"},
		/*61INDEX_GET_DATA_1                     */{"func_GETDATA1_command","B"},
		/*62INDEX_GET_DATA_2                     */{"func_GETDATA2_command","B"},
		/*63INDEX_SET_NUM_OF_UNSEND_ADDRESS_W    */{"index_#_num_of_unsend_address_in_write","H"},
		/*64INDEX_DATA_RESPONSE_MAX_FRAME_SIZE_FELICA */{"data_response_max_frame_size_felica","D"},
		/*65INDEX_DATA_RESPONSE_MAX_FRAME_SIZE_WLB10  */{"data_response_max_frame_size_wlb10","D"},
		/*66INDEX_DATA_RESPONSE_BCC_BYTE_OFFSET       */{"data_response_bcc_byte_offset","D"},
		/*67INDEX_DATA_RESPONSE_FRAME_LENGTH_BYTE_OFFSET */{"data_response_frame_length_byte_offset","D"},
		/*68INDEX_GET_DATA_3                     */{"func_GETDATA3_command","B"},
		/*69INDEX_GET_DATA_4                     */{"func_GETDATA4_command","B"},
		/*70 used for Computing Protocol count   */{"protocol_func_count","D"},
		/*71 Attr config for GETDATA command     */{"func_GETDATA&_command_attr","S"},
		/*72 GETDATA command i                   */{"func_GETDATA&_command#","S"},
		/*73 GETDATA response i                  */{"func_GETDATA&_response#","S"}
    };

    /**
     * Values of the common rows 0 to 9; an item absent from the configuration keeps its initial
     * value.
     */
    private String modelID = null;
	private int resHeaderSize = 0;
	private int resCheckSize = 0;
	private int resResultByteOffset = 0;
	private int resMaxFrameSize = 0;
	/**
	 * Number of data types. It sizes every per-type array on first write and bounds the index in
	 * getConstantValue and getBitLayout. It stays 0 when index_num_of_datatypes is absent; then no
	 * # key is looked up, and every getConstantValue call other than for the two block rows is
	 * rejected.
	 */
	private int idxNumOfDataTypes;
	private int wordSize = 0;
	private int sound = 0;

	/**
	 * Setting segment: addresses, sizes, pointer and unsend layouts, info blocks and command
	 * values; its arrays are created lazily by setConstantValue.
	 */
	private WLConfigSegmentSetting setting = new WLConfigSegmentSetting(); //設定セグメント
	/**
	 * Data segment: per-type address, count, size and address step arrays, also created lazily.
	 */
	private WLConfigSegmentData data = new WLConfigSegmentData(); //データセグメント
	
    /**
     * Only reached through the hashtable constructor; instances are built by getWLInstrument.
     */
    private WLConfigInstrument(){
    }

    /**
     * コンストラクタ
     * @param hashtable 予め読み込んでおいたデータ
     * 	（属性テーブル：key 文字列　value 文字列）
     */
    private WLConfigInstrument(Hashtable<String,String> hashtable){
    	this();

    	// Key after & substitution, possibly still holding a # placeholder.
    	String stKetu = null;

		String stVal = null;

 		// Rows are visited in CONF_KEY order, so counts stored by earlier rows (row 3 data types,
 		// row 40 info blocks, row 70 command groups) are already set when later rows use them as
 		// loop bounds or array sizes.
 		for(int indexKey = 0, intCol = 0;indexKey < CONF_KEY.length; indexKey++){

 			// Null rows are spacing in the table, not items.
 			if (null == CONF_KEY[indexKey][INDEX_KEY]) {
 				continue;
 			}
 			// Rows 71 to 73 contain & and are expanded once per GETDATA group from 1 to
 			// protocol_func_count; this branch comes before the # branch below because rows 72 and
 			// 73 also contain #.
 			if (0 <= CONF_KEY[indexKey][INDEX_KEY].indexOf('&')) {
			//Computing keys for each commands and responses
 				for(intCol = 1; intCol < ((protocol_func_count) + 1); intCol++){
					//CONF_KEY[indexKey][INDEX_KEY] contains, each command / response
 					stKetu = CONF_KEY[indexKey][INDEX_KEY];
 					// With group 2, func_GETDATA&_command# becomes func_GETDATA2_command#.
 					stKetu = CONF_KEY[indexKey][INDEX_KEY].replaceAll("&", intCol + "");
 					if(stKetu.indexOf('#') > -1){ 

							// Field numbers run from 1 and stop at the first number with no key,
							// so after command1 and command2 a missing command3 ends the list and
							// command4 is never read; each value lands at its field number in the
							// group's array.
							for(int segGetdataCount = 1; (stVal = hashtable.get(stKetu.replaceAll("#", segGetdataCount + ""))) != null; segGetdataCount++){
								setConstantValueForProtocol(indexKey, intCol, stVal, segGetdataCount);
							}						
					}else{
							
						// The attribute row has no #, so one value per group is stored, with field
						// index 0.
						if((stVal = hashtable.get(stKetu)) != null){
							setConstantValueForProtocol(indexKey, intCol, stVal, 0);  //配列形式
						}
					}
				}
				continue;
			}
			int intSep;
			// A key without # is a single value and is stored at index 0.
			if ((intSep = CONF_KEY[indexKey][INDEX_KEY].indexOf('#')) <= -1) { //インデックス指定なしキーの場合

				if ((stVal = hashtable.get(CONF_KEY[indexKey][INDEX_KEY])) != null) {
					setConstantValue(indexKey, 0, stVal);
				}
				continue;
			}
			//インデックス指定付きキーの場合
			String stHead = CONF_KEY[indexKey][INDEX_KEY].substring(0, intSep).trim(); //インデックスより前の文字列
			String stTail = CONF_KEY[indexKey][INDEX_KEY].substring(intSep + 1).trim(); //インデックスより後の文字列
			// Block offset and size rows repeat once per info block, and every other # row once
			// per data type; numbering in the keys starts at 1 while array indexes start at 0.
			int maxIndex = ((indexKey == CONFID_SET_INFO_BLOCK_ADDR_OFFSET || indexKey == CONFID_SET_INFO_BLOCK_SIZE))
									? setting.infoNumOfBlocks : idxNumOfDataTypes;
			// With 3 data types, keys data_1_address to data_3_address fill indexes 0 to 2; a
			// missing key leaves its slot at 0 or null, or leaves the array uncreated if no key
			// matched.
			for(int index = 0; index < maxIndex; index++) {
				if ((stVal = hashtable.get(stHead + (index + 1) + stTail)) != null) {
					setConstantValue(indexKey, index, stVal);
				}
			}
 		}
    }



    /**
     * WLConfigInstrumentのinstanceを取得する.
     * @param byteUserSegmentTableFile User-Configurable-Segment-Setting表のバイトデータ
     * @return userSegmentDataのデータセットアップが完了したWLConfigInstrument（失敗時はnull）
     */
    static WLConfigInstrument getWLInstrument(byte[] byteUserSegmentTableFile){
    	// Null or empty input is rejected before the try block, so the exception reaches the
    	// caller instead of becoming a null result.
    	if(byteUserSegmentTableFile == null || byteUserSegmentTableFile.length < 1){
    		throw new IllegalArgumentException("invalid Instrument data");
    	}
 		// Raw key-to-text table; a key repeated in the input keeps its last value.
 		Hashtable<String,String> hashtable = new Hashtable<String, String>();
 		BufferedReader bufferedReader = null;
    	try {

    		// Decodes the bytes as UTF-8 and reads them line by line.
    		bufferedReader = new BufferedReader(
    				new InputStreamReader(new ByteArrayInputStream(byteUserSegmentTableFile), "UTF-8"),
    				SIZE_CONTENT);


    		String stLine;
    		String stKey;
    		String stVal;
    		// boolGroupStart marks the current line as a [func...] header, getdataCount is the
    		// group number from the latest header, and getdataCommand is the highest group number
    		// seen so far.
    		boolean boolGroupStart = false;
    		int iIndex = 0;
    		int getdataCommand = 0;
    		int getdataCount = 0;
    		while ((stLine = bufferedReader.readLine()) != null) {
    			// A line is a key=value pair when it has at least 3 characters and an = after its
    			// first character; any other line counts only if it starts with [func, and the
    			// rest, such as blank lines or text without =, is skipped.
    			if (stLine.length() < 3 || (iIndex = stLine.indexOf('=')) < 1) {
    				boolGroupStart = stLine.indexOf("[func") == 0 ? true : false;
    				if (!boolGroupStart) {
    					continue; //キー=値でもグループ見出しでもない行は読み飛ばす
    				}
    			} else {
    				boolGroupStart = false;
    			}
    			if (!boolGroupStart) {
    				// A pair whose line has a colon after its first character is taken as a field
    				// of the current group: after [funcGETDATA2...] the line command1=a:b is
    				// stored under func_GETDATA2_command1 with value a:b. Before any header the
    				// prefix uses group 0, which the constructor never looks up.
    				if(stLine.indexOf(':') < 1){
    					stKey = stLine.substring(0, iIndex).trim();
    				}else{
    					stKey = "func_GETDATA" + getdataCount + "_" + stLine.substring(0,iIndex).trim();
    				}
    				// The value is everything after the first =, so further = signs stay in it.
    				stVal = stLine.substring(iIndex + 1).trim();
    				hashtable.put(stKey, stVal);

    				continue;
    			}
    			//[funcGetdataXCommand]文字列から[ ]内の参考文字列取り出す
    			
    			int iNumPos = stLine.indexOf("GETDATA") + 7;

    			String stNum = stLine.substring(iNumPos,iNumPos+1).trim();
    			// When that character is not a digit the exception is ignored and getdataCount
    			// keeps the previous group number, so the following colon lines join that earlier
    			// group.
    			try{
    				getdataCount = Integer.parseInt(stNum);
    				if(getdataCount > getdataCommand)
    					getdataCommand = getdataCount;
    			}catch (Exception  e){

    			}
    		}
    		// Publishes the highest group number under the key of CONF_KEY row 70, so the
    		// constructor stores it before expanding rows 71 to 73; with no headers it is 0 and no
    		// GETDATA commands or responses are read.
    		hashtable.put("protocol_func_count", getdataCommand+"");
    		return new WLConfigInstrument(hashtable);
    	} catch ( Throwable e ) {
		   // Any failure while reading or building the instance, including an exception thrown by
		   // the constructor, is logged and ends in a null result.
		   WLUtilLogUtils.outputLog(e.getMessage());
    	} finally {
		   // The reader is closed on every path, and a failure while closing is only logged.
		   try{
		       if(bufferedReader != null) {
		    		bufferedReader.close();
		       }
		   } catch (Exception e) {
		   		WLUtilLogUtils.outputLog(e.getMessage());
		   }
	   }
    	return null;
    }
    
    /**
     * Bit layout文字列を取り出す
     * @param index Index (Request Type index)
     * @param confid CONFID_SET_POINTER_BIT_LAYOUT/CONFID_SET_UNSEND_BIT_LAYOUT 
     * @return ビットレイアウト指定文字列
     */
    String getBitLayout(int confid, int index){
    	// The index must lie in 0 to idxNumOfDataTypes-1. A layout array exists only if the input
    	// supplied at least one matching key, and a slot whose key was missing holds null.
    	if(index < 0 || this.idxNumOfDataTypes <= index) throw new IllegalArgumentException("Invalid index");
    	switch(confid){
    	case CONFID_SET_POINTER_BIT_LAYOUT:
    		return setting.pointerBitLayout[index];
    	case CONFID_SET_UNSEND_BIT_LAYOUT:
    		return setting.unsendBitLayout[index];
    	default:
    		throw new IllegalArgumentException("Invalid confid");
    	}
    }

    /**
     * 指定したindexで指定されたIDの定数値を取得
     * @param indexDtType DataType Index
     * @param confid filed index in a configuration group
     * @return 取得した定数
     */
    int getConstantValue(int confid, int indexDtType){
    	// Block offset and size are bounded by the info block count; every other item, including
    	// scalars that ignore the index, is bounded by the data type count. Callers therefore pass
    	// an in-range index even for scalars, such as 0 when at least one data type is configured.
    	if(confid == CONFID_SET_INFO_BLOCK_ADDR_OFFSET
    			|| confid == CONFID_SET_INFO_BLOCK_SIZE){
    		if(indexDtType < 0 || setting.infoNumOfBlocks <= indexDtType)
    			throw new IllegalArgumentException("Invalid index");
    	} else {
			if(indexDtType < 0 || this.idxNumOfDataTypes <= indexDtType)
				throw new IllegalArgumentException("Invalid index");
		}

    	    	// Array-backed items return the element at indexDtType, and scalar items return
    	    	// the single stored value.
    	    	switch(confid){
    	case CONFID_CMN_NUM_OF_DATA_TYPE:
    		return this.idxNumOfDataTypes;
    	case CONFID_CMN_WORD_SIZE_IN_BYTES:
    		return this.wordSize;
    	case CONFID_CMN_RES_HEADER_SIZE:
    		return this.resHeaderSize;
    	case CONFID_CMN_RES_CHECK_SIZE:
    		return this.resCheckSize;
    	case CONFID_CMN_RES_RESULT_OFFSET:
    		return this.resResultByteOffset;
    	case CONFID_CMN_RES_MAX_FRAME_SIZE:
    		return this.resMaxFrameSize;
    	case CONFID_CMN_SOUND:
    		return this.sound;
    	case CONFID_CLEAR_EACH_DATA:
    		return this.setting.each_clear_data;
    	case CONFID_SET_READ_ADDR:
    		return this.setting.topReadAddress;
    	case CONFID_SET_READ_SIZE:
    		return this.setting.readSize;
    	case CONFID_SET_WRITE_ADDR:
    		return this.setting.topWriteAddress;
    	case CONFID_SET_WRITE_SIZE:
    		return this.setting.writeSize;
    	case CONFID_SET_POINTER_UNSEND_SIZE:
    		return this.setting.unsendSize;
    	case CONFID_SET_POINTER_BYTE_OFFSET_R:
    		return this.setting.pointerByteOffsetRead[indexDtType];
    	case CONFID_SET_POINTER_BYTE_OFFSET_W:
    		return this.setting.pointerByteOffsetWrite[indexDtType];
    	case CONFID_SET_POINTER_CORRECTION:
    		// A missing pointer correction array yields 0 instead of an array access.
    		if(this.setting.pointerPosCorrection == null) return 0;
    		return this.setting.pointerPosCorrection[indexDtType];
    	case CONFID_SET_POINTER_MIN:
    		return this.setting.pointerMin[indexDtType];
    	case CONFID_SET_POINTER_MAX:
    		return this.setting.pointerMax[indexDtType];
    	case CONFID_SET_POINTER_CLEAR_VALUE:
    		return this.setting.pointerClearValue[indexDtType];
    	case CONFID_SET_UNSEND_BYTE_OFFSET_R:
    		return this.setting.unsendByteOffsetRead[indexDtType];
    	case CONFID_SET_UNSEND_BYTE_OFFSET_W:
    		return this.setting.unsendByteOffsetWrite[indexDtType];
    	case CONFID_SET_UNSEND_MIN:
    		return this.setting.unsendMin[indexDtType];
    	case CONFID_SET_UNSEND_CLEAR_VALUE:
    		return this.setting.unsendClearValue[indexDtType];
    	case CONFID_SET_INFO_READ_ADDRESS:
    		return this.setting.infoTopReadAddress;
    	case CONFID_SET_INFO_WRITE_ADDRESS:
    		return this.setting.infoTopWriteAddress;
    	case CONFID_SET_INFO_NUM_OF_BLOCKS:
    		return this.setting.infoNumOfBlocks;
    	case CONFID_SET_INFO_BLOCK_ADDR_OFFSET:
    		int returnValue = this.setting.infoBlockAddressOffset[indexDtType];
    		return returnValue;
    	case CONFID_SET_INFO_BLOCK_SIZE:
    		return this.setting.infoBlockSize[indexDtType];

    	case CONFID_DATA_ADDRESS:
    		return this.data.address[indexDtType];
    	case CONFID_DATA_NUM_OF_DATA:
    		// Without any data_#_num_of_data key, each data type counts as one item.
    		if(this.data.numOfData == null) return 1;
    		return this.data.numOfData[indexDtType];
    	case CONFID_DATA_SIZE:
    		return this.data.dataSize[indexDtType];
    	case CONFID_DATA_ADDRESS_STEP:
    		return this.data.addressStep[indexDtType];
    	case CONFID_FUNC_GETPRODUCTINDEX:
    		return this.setting.funcGetproductindexCommand;
    	case CONFID_FUNC_READMEMORYAREA:
    		return this.setting.funcReadmemoryareaCommand;
    	case CONFID_FUNC_WRITEMEMORYAREA:
    		return this.setting.funcWritememoryareaCommand;
    	case CONFID_FUNC_ENDOK:
    		return this.setting.funcEndokCommand;
    	case CONFID_FUNC_ENDERR:
    		return this.setting.funcEnderrCommand;
    	case CONFID_FUNC_GETDATA1:
    		return this.setting.funcGetdata1Command;
    	case CONFID_FUNC_GETDATA2:
    		return this.setting.funcGetdata2Command;
    	//追加コンフィグ項目
    	case CONFID_SET_NUM_OF_UNSEND_ADDRESS_W:
    		return this.setting.unsendAddressWrite[indexDtType];
    	case CONFID_DATA_RESPONSE_MAX_FRAME_SIZE_FELICA:
    		return this.setting.dataResponseMaxFrameSizeFelica;
    	case CONFID_DATA_RESPONSE_MAX_FRAME_SIZE_WLB10:
    		return this.setting.dataResponseMaxFrameSizeWlb10;
    	case CONFID_DATA_RESPONSE_BCC_BYTE_OFFSET:
    		return this.setting.dataResponseBccByteOffset;
    	case CONFID_DATA_RESPONSE_FRAME_LENGTH_BYTE_OFFSET:
    		return this.setting.dataRresponseFrameLengthByteOffset;

    	case CONFID_FUNC_GETDATA3:
    		return this.setting.funcGetdata3Command;
    	case CONFID_FUNC_GETDATA4:
    		return this.setting.funcGetdata4Command;
		// Confid 70 reads the GETDATA group count; rows 71 to 73 and the text items have no case
		// here and end in the exception below.
		case CONFID_FUNC_GETDATA4+1:
			return this.protocol_func_count;
    	default:
    		throw new IllegalArgumentException("Invalid confid");
    	}
    }

    /**
     * モデル名を取り出す
     * @return モデル名
     */
    String getModelID(){
    	// Null when model_id was absent from the input.
    	return this.modelID;
    }
    
    /**
     * WL設定セグメントへ定数値を格納
     * @param confid Config Item ID
     * @param index Index (Request Type index)
     * @param value 設定する定数
     */
    void setConstantValue(int confid,int index, String value){
    	// Confids without a case here leave the object unchanged.
    	switch(confid){
    	//モデルID
    	case CONFID_CMN_MODEL_ID:
    		this.modelID = value;
    		break;
    	case CONFID_CMN_NUM_OF_DATA_TYPE:
    		idxNumOfDataTypes = str2Value(confid,value);
    		break;
    	case CONFID_CMN_WORD_SIZE_IN_BYTES:
    		this.wordSize = str2Value(confid,value);
    		break;
    	case CONFID_CMN_RES_HEADER_SIZE:
    		this.resHeaderSize = str2Value(confid,value);
    		break;
    	case CONFID_CMN_RES_CHECK_SIZE:
    		this.resCheckSize = str2Value(confid,value);
    		break;
    	case CONFID_CMN_RES_RESULT_OFFSET:
    		this.resResultByteOffset = str2Value(confid,value);
    		break;
    	case CONFID_CMN_RES_MAX_FRAME_SIZE:
    		this.resMaxFrameSize = str2Value(confid,value);
    		break;
    	case CONFID_CMN_SOUND:
    		this.sound = str2Value(confid,value);
    		break;
    	//設定セグメント
	    case CONFID_CLEAR_EACH_DATA:
	    	this.setting.each_clear_data = str2Value(confid,value);
			break;
    	case CONFID_SET_READ_ADDR:
    		this.setting.topReadAddress = str2Value(confid,value);
    		break;
    	case CONFID_SET_READ_SIZE:
    		this.setting.readSize = str2Value(confid,value);
    		break;
    	case CONFID_SET_WRITE_ADDR:
    		this.setting.topWriteAddress = str2Value(confid,value);
    		break;
    	case CONFID_SET_WRITE_SIZE:
    		this.setting.writeSize = str2Value(confid,value);
    		break;
    	case CONFID_SET_POINTER_UNSEND_SIZE:
    		this.setting.unsendSize = str2Value(confid,value);
    		break;
    	case CONFID_SET_POINTER_BYTE_OFFSET_R:
    		// Each per-type array is created on its first write with idxNumOfDataTypes slots, so
    		// that count must already be stored; the constructor only passes indexes below it.
    		if(this.setting.pointerByteOffsetRead == null)
    			this.setting.pointerByteOffsetRead = new int[this.idxNumOfDataTypes];
    		this.setting.pointerByteOffsetRead[index] = str2Value(confid,value);
    		break;
    	case CONFID_SET_POINTER_BYTE_OFFSET_W:
    		if(this.setting.pointerByteOffsetWrite == null)
    			this.setting.pointerByteOffsetWrite = new int[this.idxNumOfDataTypes];
    		this.setting.pointerByteOffsetWrite[index] = str2Value(confid,value);
    		break;
    	case CONFID_SET_POINTER_BIT_LAYOUT:
    		if(this.setting.pointerBitLayout == null)
    			this.setting.pointerBitLayout = new String[this.idxNumOfDataTypes];
    		// Bit layouts are kept as text, without str2Value.
    		this.setting.pointerBitLayout[index] = value;
    		break;
    	case CONFID_SET_POINTER_CORRECTION:
    		if(this.setting.pointerPosCorrection == null)
    			this.setting.pointerPosCorrection = new int[this.idxNumOfDataTypes];
    		this.setting.pointerPosCorrection[index] = str2Value(confid,value);
    		break;
    	case CONFID_SET_POINTER_MIN:
    		if(this.setting.pointerMin == null)
    			this.setting.pointerMin = new int[this.idxNumOfDataTypes];
    		this.setting.pointerMin[index] = str2Value(confid,value);
    		break;
    	case CONFID_SET_POINTER_MAX:
    		if(this.setting.pointerMax == null)
    			this.setting.pointerMax = new int[this.idxNumOfDataTypes];
    		this.setting.pointerMax[index] = str2Value(confid,value);
    		break;
    	case CONFID_SET_POINTER_CLEAR_VALUE:
    		if(this.setting.pointerClearValue == null)
    			this.setting.pointerClearValue = new int[this.idxNumOfDataTypes];
    		this.setting.pointerClearValue[index] = str2Value(confid,value);
    		break;
    	case CONFID_SET_UNSEND_BYTE_OFFSET_R:
    		if(this.setting.unsendByteOffsetRead == null)
    			this.setting.unsendByteOffsetRead = new int[this.idxNumOfDataTypes];
    		this.setting.unsendByteOffsetRead[index] = str2Value(confid,value);
    		break;
    	case CONFID_SET_UNSEND_BYTE_OFFSET_W:
    		if(this.setting.unsendByteOffsetWrite == null)
    			this.setting.unsendByteOffsetWrite = new int[this.idxNumOfDataTypes];
    		this.setting.unsendByteOffsetWrite[index] = str2Value(confid,value);
    		break;
    	case CONFID_SET_UNSEND_BIT_LAYOUT:
    		if(this.setting.unsendBitLayout == null)
    			this.setting.unsendBitLayout = new String[this.idxNumOfDataTypes];
    		this.setting.unsendBitLayout[index] = value;
    		break;
    	case CONFID_SET_UNSEND_MIN:
    		if(this.setting.unsendMin == null)
    			this.setting.unsendMin = new int[this.idxNumOfDataTypes];
    		this.setting.unsendMin[index] = str2Value(confid,value);
    		break;
    	case CONFID_SET_UNSEND_CLEAR_VALUE:
    		if(this.setting.unsendClearValue == null)
    			this.setting.unsendClearValue = new int[this.idxNumOfDataTypes];
    		this.setting.unsendClearValue[index] = str2Value(confid,value);
    		break;
    	case CONFID_SET_INFO_READ_ADDRESS:
    		this.setting.infoTopReadAddress = str2Value(confid,value);
    		break;
    	case CONFID_SET_INFO_WRITE_ADDRESS:
    		this.setting.infoTopWriteAddress = str2Value(confid,value);
    		break;
    	case CONFID_SET_INFO_NUM_OF_BLOCKS:
    		this.setting.infoNumOfBlocks = str2Value(confid,value);
    		break;
    	case CONFID_SET_INFO_BLOCK_ADDR_OFFSET:
    		// Block arrays are sized by infoNumOfBlocks instead, which row 40 stores before rows
    		// 41 and 42 are visited.
    		if(this.setting.infoBlockAddressOffset == null)
    			this.setting.infoBlockAddressOffset = new int[this.setting.infoNumOfBlocks];
    		this.setting.infoBlockAddressOffset[index] = str2Value(confid,value);
    		break;
    	case CONFID_SET_INFO_BLOCK_SIZE:
    		if(this.setting.infoBlockSize == null)
    			this.setting.infoBlockSize = new int[this.setting.infoNumOfBlocks];
    		this.setting.infoBlockSize[index] = str2Value(confid,value);
    		break;

    	//ユーザーデータセグメント
    	case CONFID_DATA_ADDRESS:
    		if(this.data.address == null)
    			this.data.address = new int[this.idxNumOfDataTypes];
    		this.data.address[index] = str2Value(confid,value);
    		break;
    	case CONFID_DATA_NUM_OF_DATA:
    		if(this.data.numOfData == null)
    			this.data.numOfData = new int[this.idxNumOfDataTypes];
    		this.data.numOfData[index] = str2Value(confid,value);
    		break;
    	case CONFID_DATA_SIZE:
    		if(this.data.dataSize == null)
    			this.data.dataSize = new int[this.idxNumOfDataTypes];
    		this.data.dataSize[index] = str2Value(confid,value);
    		break;
    	case CONFID_DATA_ADDRESS_STEP:
    		if(this.data.addressStep == null)
    			this.data.addressStep = new int[this.idxNumOfDataTypes];
    		this.data.addressStep[index] = str2Value(confid,value);
    		break;
    	case CONFID_FUNC_GETPRODUCTINDEX:
    		this.setting.funcGetproductindexCommand = str2Value(confid,value);
    		break;
    	case CONFID_FUNC_READMEMORYAREA:
    		this.setting.funcReadmemoryareaCommand = str2Value(confid,value);
    		break;
    	case CONFID_FUNC_WRITEMEMORYAREA:
    		this.setting.funcWritememoryareaCommand = str2Value(confid,value);
    		break;
    	case CONFID_FUNC_ENDOK:
    		this.setting.funcEndokCommand = str2Value(confid,value);
    		break;
    	case CONFID_FUNC_ENDERR:
    		this.setting.funcEnderrCommand = str2Value(confid,value);
    		break;
    	case CONFID_FUNC_GETDATA1:
    		this.setting.funcGetdata1Command = str2Value(confid,value);
    		break;
    	case CONFID_FUNC_GETDATA2:
    		this.setting.funcGetdata2Command = str2Value(confid,value);
    		break;
    		//追加コンフィグ項目
    	case CONFID_SET_NUM_OF_UNSEND_ADDRESS_W:  //63
    		if(this.setting.unsendAddressWrite == null)
    			this.setting.unsendAddressWrite = new int[this.idxNumOfDataTypes];
    		this.setting.unsendAddressWrite[index] = str2Value(confid,value);
    		break;
    	case CONFID_DATA_RESPONSE_MAX_FRAME_SIZE_FELICA: //64
    		this.setting.dataResponseMaxFrameSizeFelica = str2Value(confid,value);
    		break;
    	case CONFID_DATA_RESPONSE_MAX_FRAME_SIZE_WLB10: //65
    		this.setting.dataResponseMaxFrameSizeWlb10 = str2Value(confid,value);
    		break;
    	case CONFID_DATA_RESPONSE_BCC_BYTE_OFFSET://66
    		this.setting.dataResponseBccByteOffset = str2Value(confid,value);
    		break;
    	case CONFID_DATA_RESPONSE_FRAME_LENGTH_BYTE_OFFSET: //67
    		this.setting.dataRresponseFrameLengthByteOffset = str2Value(confid,value);
    		break;
    	case CONFID_FUNC_GETDATA3:
    		this.setting.funcGetdata3Command = str2Value(confid,value);
    		break;
    	case CONFID_FUNC_GETDATA4:
    		this.setting.funcGetdata4Command = str2Value(confid,value);
    		break;
    	case CONFID_FUNC_GETDATA4+1:
    		// Row 70 is a D row, so the group count written by getWLInstrument is parsed as
    		// decimal.
    		this.protocol_func_count = str2Value(confid,value);
    		break;
    	}
    }
    
    /**
     * WL設定セグメントへ定数値を格納
     * @param key Config Item ID
     * @param EachCommand GETDATA command number
     * @param value 設定する定数
     * @param Dataindex Index within the command / response
     */
    void setConstantValueForProtocol(int key,int EachCommand, String value, int Dataindex){
    	switch(key){
    	case FUNC_COMMAND_ATTR:
    		// Arrays are indexed by group number from 1 to protocol_func_count, hence the extra
    		// slot; the constructor never writes slot 0.
    		if(this.setting.funcGetdataCommandAttr == null)
    			this.setting.funcGetdataCommandAttr = new String[protocol_func_count+1];
    		this.setting.funcGetdataCommandAttr[EachCommand] = value;
    		break;
    	case FUNC_COMMAND:
    		if(this.setting.funcGetdataCommand == null)
    			this.setting.funcGetdataCommand = new String[protocol_func_count+1][];
    		// A group's field list is created on first use with CONF_KEY.length slots, 74, all set
    		// to empty text, so a field the input skipped reads as an empty string; a field number
    		// of 74 or more throws, and getWLInstrument reports that as a null result.
    		if(this.setting.funcGetdataCommand[EachCommand] == null){
    			this.setting.funcGetdataCommand[EachCommand] = new String[CONF_KEY.length];
    			for(int i = 0; i < this.setting.funcGetdataCommand[EachCommand].length; i++ )
    				this.setting.funcGetdataCommand[EachCommand][i] = "";
    		}
    		this.setting.funcGetdataCommand[EachCommand][Dataindex] = value;
    		break;
    	// Responses use the same layout as commands, in their own array.
    	case FUNC_RESPONSE:
    		if(this.setting.funcGetdataResponse == null)
    			this.setting.funcGetdataResponse = new String[protocol_func_count+1][];
    		if(this.setting.funcGetdataResponse[EachCommand] == null){
    			this.setting.funcGetdataResponse[EachCommand] = new String[CONF_KEY.length];
    			for(int i = 0; i < this.setting.funcGetdataResponse[EachCommand].length; i++ )
    				this.setting.funcGetdataResponse[EachCommand][i] = "";
    			
    		}
    		this.setting.funcGetdataResponse[EachCommand][Dataindex] = value;
    		break;
    	}
    }
    
    /**
     * 文字列データを数値データに変換する
     * @param indexKey キーインデックス（変換対象項目の指定）
     * @param stVal 変換対象文字列
     * @return 変換された数値
     */
    int str2Value(int indexKey,String stVal){
    	// D parses decimal, so 12 gives 12; a value that does not parse is logged and falls
    	// through to the final return 0.
    	if(CONF_KEY[indexKey][INDEX_VAL_TYPE].equals("D")){
    		try{
    			return  Integer.parseInt(stVal);
    		} catch (Exception e) {
    			WLUtilLogUtils.outputLog(e.getMessage());
    		}
    	} else if(CONF_KEY[indexKey][INDEX_VAL_TYPE].equals("H")){
    		try{
    			// H parses hexadecimal digits without a prefix, so 1F gives 31, while 0x1F fails
    			// and yields 0.
    			return  Integer.parseInt(stVal,16);
    		} catch (Exception e) {
    			WLUtilLogUtils.outputLog(e.getMessage());
    		}
    	} else if(CONF_KEY[indexKey][INDEX_VAL_TYPE].equals("B")){
    		// B gives 1 only for the exact lowercase text true; TRUE or 1 give 0.
    		if(stVal != null && stVal.equals("true")) return 1;
    		else return 0;
    	}
		// Reached after a parse failure, or for a type letter other than D, H and B.
		return 0;
    }
}
