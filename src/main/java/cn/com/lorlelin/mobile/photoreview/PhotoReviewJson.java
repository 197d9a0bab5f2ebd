/*
 * Keeps the photo-review form definition in one process-wide instance. parseJson turns a server
 * JSON string into the upload URL, the satisfaction radio options, the title suggestions for each
 * satisfaction value, the content text limits, the combo boxes and the hidden fields, and the
 * getters hand out those same mutable lists to the screens. resetPhotoReviewJson empties the lists
 * and download counters between reviews, but scalar settings stay until a later parse overwrites
 * them. readJsonFile and readJsonArrFile load a UTF-8 file into org.json objects. saveTemplateJson
 * fetches the template JSON through RequestHelper and stores an info file beside it.
 */
package cn.com.lorlelin.mobile.photoreview;

import android.content.Context;

import cn.com.lorlelin.mobile.util.RequestHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.dialog.AppLogger;
import skt.tmall.mobile.photoreview.BitmapUtil;

/*
 * Json class manage ItemList, Title, ContentComboBoxView string(Hint, NumRow, MinSize, MaxSize), etc.
 */
public class PhotoReviewJson
{
	private static final String TAG = "11st-PhotoReviewJson";
	
	private static final String ERROR_JSON_DOWNLOAD = "error_json_download";
	
	private static PhotoReviewJson instance;
	
	/**
	 * Assigned on every parse whose string is valid JSON, even when parseJson then returns false;
	 * a missing key gives "".
	 */
	private String mUploadUrl = "";
	
	private String mRadioGroupTitle = "";
	private String mRadioJsonName = "";
	/**
	 * Satisfaction options in JSON order. Their values are the keys of mMapTitleItem.
	 */
	private ArrayList<PhotoReviewItemData> mListRadioBtnItem;
	private String mTitleJsonName = "";
	private String mTitleInputHint = "";
	private int mTitleSizeMin = 0;
	private int mTitleSizeMax = 0;
	/**
	 * Maps a satisfaction value to its title suggestions; for example, value 5 maps to the strings
	 * under title.satisfaction["5"].
	 */
	private HashMap<Integer, ArrayList<String>> mMapTitleItem;
	/**
	 * Replaced by reference in setListSelectedTitleItem, so the caller's list is the one that
	 * resetPhotoReviewJson later clears and that the title dialog displays.
	 */
	private ArrayList<String> mListSelectedTitleItem;
	private String mContentJsonName = "";
	private String mContentInputHint = "";
	private int mContentRows = 0;
	private int mContentSizeMin = 0;
	private int mContentSizeMax = 0;
	
	private int mNumSticker = 0;
	private int mNumTemplateThumbnail = 0;
	private int mNumSVG = 0;
	/**
	 * One entry per element of the top-level items array, rebuilt only when a title block is
	 * present.
	 */
	private ArrayList<PhotoReviewComboBoxData> mListComboBoxItem;
	private ArrayList<PhotoReviewJsonHiddenData> mListHiddenItem;
	private ArrayList<PhotoReviewDownData> mListDownStickerData;
	private ArrayList<String> mListStickerFileName;
	/**
	 * A single record that is reused and not replaced: reset blanks its fields in place, and
	 * saveTemplateJson reads its name, size, date and URL.
	 */
	private PhotoReviewDownData mDownTemplate;
	private ArrayList<PhotoReviewDownData> mListDownTemplateThumbnail;
	private ArrayList<PhotoReviewDownData> mListDownTemplateSVG;
	
	/**
	 * Both come from the satisfaction block and stay null until a parse finds one.
	 */
	private String mPoint;
	private String mDate;

	private PhotoReviewJson()
	{
		mListRadioBtnItem = new ArrayList<PhotoReviewItemData>();
		mMapTitleItem = new HashMap<Integer, ArrayList<String>>();
		mListSelectedTitleItem = new ArrayList<String>();
		mListComboBoxItem = new ArrayList<PhotoReviewComboBoxData>();
		mListHiddenItem = new ArrayList<PhotoReviewJsonHiddenData>();
		mListDownStickerData = new ArrayList<PhotoReviewDownData>();
		mListStickerFileName = new ArrayList<String>();
		mDownTemplate = new PhotoReviewDownData();
		mListDownTemplateThumbnail = new ArrayList<PhotoReviewDownData>();
		mListDownTemplateSVG = new ArrayList<PhotoReviewDownData>();
	}
	
	/**
	 * Created on first use and shared afterwards, so every screen sees the same parsed state.
	 */
	public static PhotoReviewJson getInstance()
	{
		if(instance == null)
		{
			instance = new PhotoReviewJson();
		}
		
		return instance;
	}
	
	/**
	 * Clears every list, blanks the template record and zeroes the three counters. The upload URL,
	 * the JSON names, the hints and the size limits are left as they were.
	 */
	public void resetPhotoReviewJson()
	{
		if(!mListRadioBtnItem.isEmpty())
		{
			mListRadioBtnItem.clear();
		}
		
		if(!mListComboBoxItem.isEmpty())
		{
			mListComboBoxItem.clear();
		}

		if(!mMapTitleItem.isEmpty())
		{
			mMapTitleItem.clear();
		}
		
		if(!mListSelectedTitleItem.isEmpty())
		{
			mListSelectedTitleItem.clear();
		}
		
		if(!mListHiddenItem.isEmpty())
		{
			mListHiddenItem.clear();
		}
		
		if(!mListDownStickerData.isEmpty())
		{
			mListDownStickerData.clear();
		}
		
		if(!mListStickerFileName.isEmpty())
		{
			mListStickerFileName.clear();
		}
		
		if(!mListDownTemplateThumbnail.isEmpty())
		{
			mListDownTemplateThumbnail.clear();
		}
		
		if(!mListDownTemplateSVG.isEmpty())
		{
			mListDownTemplateSVG.clear();
		}
		
		// Blank strings rather than null keep the equals calls in saveTemplateJson from failing on
		// a reset record.
		mDownTemplate.setDate("");
		mDownTemplate.setDownComplete(false);
		mDownTemplate.setName("");
		mDownTemplate.setSize("");
		mDownTemplate.setUrl("");
		
		mNumSticker = 0;
		mNumSVG = 0;
		mNumTemplateThumbnail = 0;
	}
	
	public String getUploadUrl()
	{
		return mUploadUrl;
	}
	
	/**
	 * Like the other list getters, this returns the live list and not a copy, so a later parse or
	 * reset empties what the caller is holding.
	 */
	public ArrayList<PhotoReviewItemData> getListRadioBtnItem()
	{
		return mListRadioBtnItem;
	}
	
	public String getRadioGroupTitle()
	{
		return mRadioGroupTitle;
	}

	public String getRadioJsonName()
	{
		return mRadioJsonName;
	}
	
	public ArrayList<PhotoReviewComboBoxData> getListComboBoxItem()
	{
		return mListComboBoxItem;
	}
	
	public String getTitleJsonName()
	{
		return mTitleJsonName;
	}
	
	public String getTitleInputHint()
	{
		return mTitleInputHint;
	}
	
	public int getTitleSizeMin()
	{
		return mTitleSizeMin;
	}
	
	public int getTitleSizeMax()
	{
		return mTitleSizeMax;
	}
	
	public HashMap<Integer, ArrayList<String>> getMapTitleItems()
	{
		return mMapTitleItem;
	}
	
	public void setListSelectedTitleItem(ArrayList<String> list)
	{
		mListSelectedTitleItem = list;
	}
	
	public ArrayList<String> getListSelectedTitleItem()
	{
		return mListSelectedTitleItem;
	}
	
	public String getContentJsonName()
	{
		return mContentJsonName;
	}
	
	public String getContentInputHint()
	{
		return mContentInputHint;
	}
	
	public int getContentRow()
	{
		return mContentRows;
	}
	
	public int getContentSizeMin()
	{
		return mContentSizeMin;
	}
	
	public int getContentSizeMax()
	{
		return mContentSizeMax;
	}
	
	public ArrayList<PhotoReviewJsonHiddenData> getListHiddenItem()
	{
		return mListHiddenItem;
	}
	
	public ArrayList<PhotoReviewDownData> getListStickerData()
	{
		return mListDownStickerData;
	}
	
	public ArrayList<String> getListStickerFileName()
	{
		return mListStickerFileName;
	}
	
	public int getNumSticker()
	{
		return mNumSticker;
	}
	
	public ArrayList<PhotoReviewDownData> getListTemplateThumbnailData()
	{
		return mListDownTemplateThumbnail;
	}
	
	public int getNumTemplateThumbnail()
	{
		return mNumTemplateThumbnail;
	}
	
	public ArrayList<PhotoReviewDownData> getListTemplateSVGData()
	{
		return mListDownTemplateSVG;
	}
	
	public int getNumSVG()
	{
		return mNumSVG;
	}
	
	public String getPoint()
	{
		return mPoint;
	}
	
	public String getDate()
	{
		return mDate;
	}
	
	/**
	 * Returns true only when satisfaction, title and hiddenItems are all present and non-empty.
	 * Title, content, items and hiddenItems are read only inside the satisfaction branch, so
	 * without it they keep their old values. Any other shape returns false, while fields already
	 * read keep their new values. A JSONException, from malformed text or a required key that is
	 * missing, is logged and also yields false. In that case the state is left partly updated.
	 */
	public boolean parseJson(Context context, String jsonString)
	{
		boolean isSuccess = false;

		try
		{
			JSONObject json = new JSONObject(jsonString);

			mUploadUrl = json.optString("uploadUrl");
			
			// Cleared even when satisfaction is absent, so a failed parse still drops the previous
			// radio options.
			mListRadioBtnItem.clear();
			JSONObject jsonRadio = json.optJSONObject("satisfaction");
			if(jsonRadio != null && jsonRadio.length() != 0)
			{
				mRadioGroupTitle = jsonRadio.optString("label");
				mRadioJsonName = jsonRadio.optString("name");
				String radioBtnType = jsonRadio.optString("type");
				mPoint = jsonRadio.optString("point");
				mDate = jsonRadio.optString("date");
				
				JSONArray jsonRadArr = jsonRadio.optJSONArray("options");
				if(jsonRadArr != null)
				{
					String tempText = "";
					int tempValue = 0;
					
					for(int i = 0; i < jsonRadArr.length(); i++)
					{
						// Each option becomes one item; a missing value becomes 0 through optInt.
						tempText = jsonRadArr.optJSONObject(i).optString("text");
						tempValue = jsonRadArr.optJSONObject(i).optInt("value");
						mListRadioBtnItem.add(new PhotoReviewItemData(tempText,tempValue));
					}
				}

				// Cleared only when a satisfaction block exists, before the title block is
				// checked.
				mMapTitleItem.clear();
				JSONObject jsonTitle = json.optJSONObject("title");
				if(jsonTitle != null && jsonTitle.length() != 0)
				{
					mTitleJsonName = jsonTitle.optString("name");
					mTitleInputHint = jsonTitle.optString("hint");
					mTitleSizeMin = jsonTitle.optInt("min");
					mTitleSizeMax = jsonTitle.optInt("max");
					String titleValue = "";

					/* parsing for title spinner */
					JSONObject jsonTitleSatisfaction = mListRadioBtnItem.isEmpty() ? jsonTitle.optJSONObject("satisfaction") : jsonTitle.getJSONObject("satisfaction");
					// When radio options exist, title.satisfaction is required, and it needs an
					// array for every option value, keyed by that value as a string. For example,
					// options with values 1 and 5 need the keys "1" and "5"; otherwise
					// getJSONArray throws and the parse returns false. With no options the loop
					// never runs, so a null object is harmless.
					for(int i = 0; i < mListRadioBtnItem.size(); i++)
					{
						/* set title json by selected radio button value */
						JSONArray array = jsonTitleSatisfaction.getJSONArray(String.valueOf(mListRadioBtnItem.get(i).getValue()));
						ArrayList<String> items = new ArrayList<String>();

						for(int j = 0; j < array.length(); j++)
						{
							titleValue = array.getString(j);
							items.add(titleValue);
						}
						// A repeated option value overwrites the earlier suggestions for that
						// value.
						mMapTitleItem.put(mListRadioBtnItem.get(i).getValue(),items);
					}

					mListComboBoxItem.clear();
					JSONObject jsonContent = json.optJSONObject("content");
					// An absent content block becomes an empty object, so the five fields below
					// fall back to "" and 0 instead of throwing.
					if(jsonContent == null)
					{
						jsonContent = new JSONObject();
					}
					mContentJsonName = jsonContent.optString("name");
					mContentInputHint = jsonContent.optString("hint");
					mContentRows = jsonContent.optInt("rows");
					mContentSizeMin = jsonContent.optInt("min");
					mContentSizeMax = jsonContent.optInt("max");

					JSONArray jsonCombo = json.optJSONArray("items");
					if(jsonCombo != null)
					{
						String labelTxt = "";
						String itemTxt = "";
						int itemValue = -1;
						
						for(int i = 0; i < jsonCombo.length(); i++)
						{
							PhotoReviewComboBoxData comboBoxData = new PhotoReviewComboBoxData();
							
							// One temporary string is reused for the label, name and hint of each
							// combo box.
							labelTxt = jsonCombo.getJSONObject(i).optString("label");
							comboBoxData.setTitle(labelTxt);
							
							labelTxt = jsonCombo.getJSONObject(i).optString("name");
							comboBoxData.setName(labelTxt);
							
							labelTxt = jsonCombo.getJSONObject(i).optString("hint");
							comboBoxData.setHintText(labelTxt);
							
							JSONArray jsonItems = jsonCombo.getJSONObject(i).optJSONArray("options");
							// The null test is part of the loop condition, so a combo box without
							// options ends up with an empty item list.
							for(int j = 0; jsonItems != null && j < jsonItems.length(); j++)
							{
								itemTxt = jsonItems.getJSONObject(j).optString("text");
								// The first option of each combo box always gets -1, and later
								// ones take their JSON value (0 if missing). For example,
								// [{text:"Select"},{text:"Red",value:3}] yields (-1,"Select") and
								// (3,"Red").
								itemValue = -1;
								if(j > 0)
								{
									itemValue = jsonItems.getJSONObject(j).optInt("value");
								}
								
								comboBoxData.getItemList().add(new PhotoReviewItemData(itemTxt,itemValue));
							}
							
							mListComboBoxItem.add(comboBoxData);
						}
					}
					
					JSONArray jsonHidden = json.optJSONArray("hiddenItems");
					// The old hidden items are replaced only by a non-empty array. An empty or
					// missing array keeps them and leaves isSuccess false.
					if(jsonHidden != null && jsonHidden.length() != 0)
					{
						if(!mListHiddenItem.isEmpty())
						{
							mListHiddenItem.clear();
						}
						
						if(jsonHidden != null)
						{
							String hiddenName = "";
							String hiddenType = "";
							String hiddenValue = "";
							
							for(int i = 0; i < jsonHidden.length(); i++)
							{
								hiddenName = jsonHidden.optJSONObject(i).optString("name");
								hiddenType = jsonHidden.optJSONObject(i).optString("type");
								hiddenValue = jsonHidden.optJSONObject(i).optString("value");
								
								mListHiddenItem.add(new PhotoReviewJsonHiddenData(hiddenName, hiddenType, hiddenValue));
							}
						}
						
						isSuccess = true;
					}
				}
			}
			
			return isSuccess;
		}
		catch(JSONException e)
		{
			AppLogger.logError(TAG, "Fail to parse photoreview json.", e);

			return false;
		}
	}
	
	/**
	 * Reads the whole file as UTF-8, joining lines with "\n", and parses it as a JSONObject.
	 * Returns null when the file cannot be opened. A read error leaves the text empty, which then
	 * fails to parse and also gives null.
	 */
	public JSONObject readJsonFile(String filePath)
	{
		InputStream inputStream = null;
		
		try
		{
			inputStream = new FileInputStream(filePath);
		}
		catch(FileNotFoundException e)
		{
			AppLogger.logError(TAG, "Fail to readJsonFile().", e);
		}
		
		JSONObject object = null;
		if(inputStream != null)
		{
			String ret = "";
			try
			{
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"),8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				
				while((line = bufferedReader.readLine()) != null)
				{
					// The added newlines are whitespace to the JSON parser and do not change the
					// result.
					sb.append(line + "\n");
				}
				
				inputStream.close();
				ret = sb.toString();
			}
			catch(UnsupportedEncodingException e)
			{
				AppLogger.logError(TAG, "Fail to readJsonFile().", e);
			}
			catch(IOException e)
			{
				AppLogger.logError(TAG, "Fail to readJsonFile().", e);
			}
			
			try
			{
				object = new JSONObject(ret);
			}
			catch(JSONException e)
			{
				AppLogger.logError(TAG, "Fail to readJsonFile().", e);
			}
		}
		
		return object;
	}
	
	/**
	 * Works like readJsonFile but parses a JSONArray, returning null on the same failures.
	 */
	public JSONArray readJsonArrFile(String filePath)
	{
		InputStream inputStream = null;
		
		try
		{
			inputStream = new FileInputStream(filePath);
		}
		catch(FileNotFoundException e)
		{
			AppLogger.logError(TAG, "Fail to readJsonArrFile().", e);
		}
		
		JSONArray jsonArray = null;
		if(inputStream != null)
		{
			String ret = "";
			
			try
			{
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"),8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				
				while((line = bufferedReader.readLine()) != null)
				{
					sb.append(line + "\n");
				}
				
				inputStream.close();
				ret = sb.toString();
			}
			catch(UnsupportedEncodingException e)
			{
				AppLogger.logError(TAG, "Fail to readJsonArrFile().", e);
			}
			catch(IOException e)
			{
				AppLogger.logError(TAG, "Fail to readJsonArrFile().", e);
			}
			
			try
			{
				jsonArray = new JSONArray(ret);
			}
			catch(JSONException e)
			{
				AppLogger.logError(TAG, "Fail to readJsonArrFile().", e);
			}
		}
		
		return jsonArray;
	}
	
	public String getJsonDataFromUrl(String url)
	{
		return "";
	}
	
	/**
	 * Stores the template named by mDownTemplate in BitmapUtil.getDir() and records its name, size
	 * and updateDate in template_json_info.json. If the template file is absent it is always
	 * requested. If it is present, it is fetched again only when the first entry of the loaded
	 * info array differs in name, size or date. With no entry to compare, the existing file is
	 * left alone. The writes run in RequestHelper's callback, so they may finish after this method
	 * returns.
	 */
	private void saveTemplateJson()
	{
		// The path is plain string concatenation, so getDir() must end with a separator.
		final File pFileJson = new File(BitmapUtil.getDir() + mDownTemplate.getName());
	
		final File pFileJsonInfo = new File(BitmapUtil.getDir() + "template_json_info.json");
		JSONArray jsonArray = null;
		if(pFileJsonInfo.exists())
		{
			jsonArray = PhotoReviewJson.getInstance().readJsonArrFile(BitmapUtil.getDir() + "template_svg_info.json");
		}
		else
		{
			jsonArray = new JSONArray();
		}

		if(pFileJson.exists())
		{
			if(jsonArray != null && jsonArray.optJSONObject(0) != null)
			{
				// Any single difference in name, size or update date triggers a new download.
				if(!mDownTemplate.getName().equals(jsonArray.optJSONObject(0).optString("name")) || !mDownTemplate.getSize().equals(jsonArray.optJSONObject(0).optString("size")) || !mDownTemplate.getDate().equals(jsonArray.optJSONObject(0).optString("updateDate") ))
				{
					RequestHelper.getString(mDownTemplate.getUrl(), new RequestHelper.StringCallback()
					{
						@Override
						public void onReceived(String url, boolean success, String text, String err)
						{
							JSONObject json = new JSONObject();
							
							try
							{
								FileOutputStream fos = new FileOutputStream(pFileJson);
								
								// The success flag is not consulted; only a non-null body leads to
								// the writes below.
								if(text != null)
								{
									fos.write(text.getBytes());
									fos.close();
									
									// The info record is written after the template bytes, so it
									// describes a template that has already been stored.
									json.put("name", mDownTemplate.getName());
									json.put("size", mDownTemplate.getSize());
									json.put("updateDate", mDownTemplate.getDate());
									
									String strJson = json.toString();
										
									fos = new FileOutputStream(pFileJsonInfo);
									fos.write(strJson.getBytes());
									fos.close();
								}
							}
							catch(FileNotFoundException e)
							{
								AppLogger.logError(TAG, "Fail to saveTemplateJson().", e);
							}
							catch(IOException e)
							{
								AppLogger.logError(TAG, "Fail to saveTemplateJson().", e);
							}
							catch(JSONException e)
							{
								AppLogger.logError(TAG, "Fail to saveTemplateJson().", e);
							}
						}
					});
				}
			}
		}
		else
		{
			RequestHelper.getString(mDownTemplate.getUrl(), new RequestHelper.StringCallback()
			{
				@Override
				public void onReceived(String url, boolean success, String text, String err)
				{
					// A null body skips both writes, leaving neither the template nor its info
					// file created.
					if(text != null)
					{
						JSONObject json = new JSONObject();
						
						try
						{
							FileOutputStream fos = new FileOutputStream(pFileJson);
							fos.write(text.getBytes());
							fos.close();
							
							json.put("name", mDownTemplate.getName());
							json.put("size", mDownTemplate.getSize());
							json.put("updateDate", mDownTemplate.getDate());
							
							String strJson = json.toString();
								
							fos = new FileOutputStream(pFileJsonInfo);
							fos.write(strJson.getBytes());
							fos.close();
						}
						catch(FileNotFoundException e)
						{
							AppLogger.logError(TAG, "Fail to saveTemplateJson().", e);
						}
						catch(IOException e)
						{
							AppLogger.logError(TAG, "Fail to saveTemplateJson().", e);
						}
						catch(JSONException e)
						{
							AppLogger.logError(TAG, "Fail to saveTemplateJson().", e);
						}
					}
				}
			});
		}
	}
}
