/*
 * Wraps the journey web API behind a lazily created singleton that sends requests and hands the
 * parsed results to listeners. Each get method builds a request model, wraps it in a request
 * object, attaches a callback, and sends it with the stored Context. Each response goes to the
 * listener that the matching setter stored, read when the callback runs. In every callback a
 * transport failure maps to the message for code 1002, a nonzero response status is looked up in
 * the shared status table, and any exception while reading the response maps to code 1001.
 * Credentials set here are written into static fields of ApiHelper.
 */
package com.evvirix.journey.http.listener;

import android.content.Context;

import com.evvirix.journey.http.ApiRequest;
import com.evvirix.journey.http.DailyJourneyListRequest;
import com.evvirix.journey.http.JourneyAdviceRequest;
import com.evvirix.journey.http.JourneyDetailRequest;
import com.evvirix.journey.http.JourneyListRequest;
import com.evvirix.journey.http.LatestJourneyRequest;
import com.evvirix.journey.http.JourneySummaryRequest;
import com.evvirix.journey.http.PagingJourneyListRequest;
import com.evvirix.journey.http.PeriodSummaryRequest;
import com.evvirix.journey.http.RequestCallback;
import com.evvirix.journey.http.bean.JourneyDailyModel;
import com.evvirix.journey.http.bean.JourneyDateModel;
import com.evvirix.journey.http.bean.JourneyDetailsModel;
import com.evvirix.journey.http.bean.JourneySumModel;
import com.evvirix.journey.http.bean.advice.JourneyAdviceModel;
import com.evvirix.journey.http.listener.journeyListener.DailyJourneyListener;
import com.evvirix.journey.http.listener.journeyListener.DateJourneyListener;
import com.evvirix.journey.http.listener.journeyListener.JourneyAdviceListener;
import com.evvirix.journey.http.listener.journeyListener.JourneyDetailsListener;
import com.evvirix.journey.http.listener.journeyListener.JourneyListByPageListener;
import com.evvirix.journey.http.listener.journeyListener.JourneyListByTimeListener;
import com.evvirix.journey.http.listener.journeyListener.LatestJourneyListener;
import com.evvirix.journey.http.listener.journeyListener.SumJourneyListener;
import com.evvirix.journey.http.request.EmptyBodyModel;
import com.evvirix.journey.http.request.EmptyPayloadModel;
import com.evvirix.journey.http.request.EmptyRequestModel;
import com.evvirix.journey.http.request.JourneyStartRequestModel;
import com.evvirix.journey.http.request.LoadTrackRequestModel;
import com.evvirix.journey.http.request.PageRequestModel;
import com.evvirix.journey.http.request.StartTimeRequestModel;
import com.evvirix.journey.http.request.TimeRangeRequestModel;
import com.evvirix.journey.http.util.ApiHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One shared instance holds the Context and the listener slots; the status table is public and
 * static, so other code can read or change it without an instance.
 */
public class JourneyManager {

	private static final String TAG = "JourneyManager";

	/**
	 * Passed to every send call; stays null until setContext is called, and because it lives on
	 * the singleton, the last Context set is used by all later requests.
	 */
	private Context context;
	/**
	 * Maps status codes to the message strings handed to failure callbacks. Codes 1001 and 1002
	 * are used locally: 1001 for exceptions while reading a response, 1002 when
	 * ApiHelper.isSuccess rejects the request. A code absent from the map makes get return null,
	 * so the listener then receives a null message.
	 */
	public static HashMap<Integer, String> JourneyStatusCodeMap = new HashMap<Integer, String>();

	private static JourneyManager journeyManager = null;

	public static boolean isInDriving = false;

	private JourneyManager() {

	}

	/**
	 * The first call also fills the status table, so the table stays empty until then unless
	 * initStatusCode is called directly.
	 */
	public static JourneyManager getInstance() {

		// Only the first call builds the instance and loads the table; later calls return the same
		// object without reloading.
		if (null == journeyManager) {
			journeyManager = new JourneyManager();
			initStatusCode();
		}

		return journeyManager;

	}

	/**
	 * Clears before filling, so calling it again restores exactly these 25 entries and drops any
	 * entries other code has added to the public map.
	 */
	public static void initStatusCode() {

		JourneyStatusCodeMap.clear();
		JourneyStatusCodeMap.put(1, "数据签名错误");
		JourneyStatusCodeMap.put(9, "用户已激活");
		JourneyStatusCodeMap.put(11, "sysId无效");
		JourneyStatusCodeMap.put(12, "userId无效");
		JourneyStatusCodeMap.put(13, "行程小于3分钟");
		JourneyStatusCodeMap.put(21, "json格式非法");
		JourneyStatusCodeMap.put(22, "页数非法");
		JourneyStatusCodeMap.put(23, "页条数非法");
		JourneyStatusCodeMap.put(24, "页条数超出范围");
		JourneyStatusCodeMap.put(32, "startTime非法");
		JourneyStatusCodeMap.put(33, "endTime非法");
		JourneyStatusCodeMap.put(34, "检索时间范围非法");
		JourneyStatusCodeMap.put(42, "loadTrack非法");
		JourneyStatusCodeMap.put(71, "事件类型非法");
		JourneyStatusCodeMap.put(72, "经纬度非法");
		JourneyStatusCodeMap.put(73, "速度非法");
		JourneyStatusCodeMap.put(74, "方向非法");
		JourneyStatusCodeMap.put(75, "时间非法");
		JourneyStatusCodeMap.put(76, "加减速非法");
		JourneyStatusCodeMap.put(77, "卫星数非法");
		JourneyStatusCodeMap.put(78, "行程距离为0");
		JourneyStatusCodeMap.put(99, "访问次数超上限");
		JourneyStatusCodeMap.put(100, "内部错误");
		JourneyStatusCodeMap.put(1001, "没有查询到数据");
		JourneyStatusCodeMap.put(1002, "网络异常");
	}

	/**
	 * One listener slot per query kind; each setter replaces the previous listener. A slot is read
	 * when the response callback runs, not when the request is sent, so a listener swapped in
	 * between receives the result.
	 */
	DailyJourneyListener dailyJourneyListener;
	DateJourneyListener dateJourneyListener;
	JourneyAdviceListener journeyAdviceListener;
	JourneyDetailsListener journeyDetailsListener;
	JourneyListByPageListener journeyListByPageListener;
	JourneyListByTimeListener journeyListByTimeListener;
	LatestJourneyListener latestJourneyListener;
	SumJourneyListener sumJourneyListener;

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 设置userId，注意保证UserId的唯一性
	 * 
	 * @param userId
	 */
	public void setUserId(String userId) {
		// Stored in a static ApiHelper field rather than on this manager, so the value is
		// process-wide.
		ApiHelper.userIdKey = userId;
	}

	/**
	 * 设置channelId
	 * 
	 * @param channelId
	 */
	public void setChannelId(String channelId) {
		// Like userId, kept in a static ApiHelper field and shared process-wide.
		ApiHelper.channelIdKey = channelId;
	}

	/**
	 * 设置secretKey
	 * 
	 * @param secretKey
	 */
	public void setSecretKey(String secretKey) {
		ApiHelper.secretKey = secretKey;
	}

	/**
	 * 设置监听，用于返回每日行程统计数据
	 * 
	 * @param dailyJourneyListener
	 */
	public void setDailyJourneyListener(
			DailyJourneyListener dailyJourneyListener) {
		this.dailyJourneyListener = dailyJourneyListener;
	}

	/**
	 * 设置监听，用于返回日度、周度、月度、年度行程数据
	 * 
	 * @param dateJourneyListener
	 */
	public void setDateJourneyListener(DateJourneyListener dateJourneyListener) {
		this.dateJourneyListener = dateJourneyListener;
	}

	/**
	 * 设置监听，用于返回用户输入起始时间后的驾驶建议
	 * 
	 * @param journeyAdviceListener
	 */
	public void setJourneyAdviceListener(
			JourneyAdviceListener journeyAdviceListener) {
		this.journeyAdviceListener = journeyAdviceListener;
	}

	/**
	 * 设置监听，用于返回根据请求行程ID返回行程详情
	 * 
	 * @param journeyDetailsListener
	 */
	public void setJourneyDetailsListenerr(
			JourneyDetailsListener journeyDetailsListener) {
		this.journeyDetailsListener = journeyDetailsListener;
	}

	/**
	 * 设置监听，用于返回分页查询行程列表数据
	 * 
	 * @param journeyListByPageListener
	 */
	public void setJourneyListByPageListener(
			JourneyListByPageListener journeyListByPageListener) {
		this.journeyListByPageListener = journeyListByPageListener;
	}

	/**
	 * 设置监听，用于返回根据用户设置的起始时间和结束时间而返回行程列表数据
	 * 
	 * @param journeyListByTimeListener
	 */
	public void setJourneyListByTimeListener(
			JourneyListByTimeListener journeyListByTimeListener) {
		this.journeyListByTimeListener = journeyListByTimeListener;
	}

	/**
	 * 设置监听，用于返回最后一次行程的行驶轨迹
	 * 
	 * @param latestJourneyListener
	 */
	public void setLatestJourneyListener(
			LatestJourneyListener latestJourneyListener) {
		this.latestJourneyListener = latestJourneyListener;
	}

	/**
	 * 设置监听，用于返回用户历史行程统计数据
	 * 
	 * @param sumJourneyListener
	 */
	public void setSumJourneyListener(SumJourneyListener sumJourneyListener) {
		this.sumJourneyListener = sumJourneyListener;
	}

	/**
	 * 获取每日行程统计数据
	 * 
	 */
	public void getDailyJourney() {

		// No fields are set on this model, so the request carries no caller-supplied parameters.
		EmptyRequestModel emptyRequestModel = new EmptyRequestModel();

		DailyJourneyListRequest dailyJourneyListRequest = new DailyJourneyListRequest(
				emptyRequestModel);

		dailyJourneyListRequest.setCallback(new RequestCallback() {

			@Override
			public void requestFinished(ApiRequest request) {

				// When ApiHelper.isSuccess returns false the body is not parsed at all and the
				// failure message is the table's 1002 entry.
				if (ApiHelper.isSuccess(request)) {

					try {
						// getInt throws JSONException if status is missing or not numeric, which
						// sends control to the catch below and the 1001 message.
						int json_status = request.getResponseJson().getInt(
								"status");
						if (json_status == 0) {
							// getJSONArray throws if the journeys key is absent, so a success
							// response without that key ends as a 1001 failure, not an empty list.
							// An empty array does give an empty list to the success callback.
							JSONArray journeys = request.getResponseJson()
									.getJSONArray("journeys");
							List<JourneyDailyModel> journeyList = new ArrayList<JourneyDailyModel>();
							if (null != journeys) {
								// Each array element becomes one model, in server order. A
								// non-object element makes getJSONObject throw, so the whole call
								// fails with 1001 and entries parsed so far are discarded.
								for (int i = 0; i < journeys.length(); ++i) {
									JourneyDailyModel journeyDailyModel = new JourneyDailyModel();
									journeyDailyModel
											.populateFromJSON(journeys
													.getJSONObject(i));
									journeyList.add(journeyDailyModel);
								}
							}

							// Runs inside the try, so an exception thrown by the listener's
							// success handler is caught below and also produces a failure callback
							// with the 1001 message.
							dailyJourneyListener
									.onGetDailyJourneySuccess(journeyList);
						} else {
							// Nonzero status is looked up as is: for example, status 23 yields the
							// table's entry for 23, while an unlisted code such as 5 yields null.
							dailyJourneyListener
									.onGetDailyJourneyFailed(JourneyStatusCodeMap
											.get(json_status));
						}

					} catch (Exception e) {
						dailyJourneyListener
								.onGetDailyJourneyFailed(JourneyStatusCodeMap
										.get(1001));
						e.printStackTrace();
					}

				} else {
					dailyJourneyListener
							.onGetDailyJourneyFailed(JourneyStatusCodeMap
									.get(1002));
				}
			}

		});

		// Uses the Context last stored by setContext; the callback above fires later, when the
		// request finishes.
		dailyJourneyListRequest.send(context);

	}

	/**
	 * 获取日行程统计数据
	 * 
	 */
	public void getDayJourney() {
		// Day, week, month and year all go through getDateJourney and share dateJourneyListener,
		// so overlapping calls deliver to the same listener. The type codes passed are 3 for day,
		// 0 for week, 1 for month and 2 for year.
		getDateJourney(3);
	}

	/**
	 * 获取周行程统计数据
	 * 
	 */
	public void getWeekJourney() {
		getDateJourney(0);
	}

	/**
	 * 获取月行程统计数据
	 * 
	 */
	public void getMonthJourney() {
		getDateJourney(1);
	}

	/**
	 * 获取年行程统计数据
	 * 
	 */
	public void getYearJourney() {
		getDateJourney(2);
	}

	/**
	 * 获取日、周、月、年行程统计数据请求接口
	 * 
	 * @param journeyType
	 *            行程类型,0-周度，1-月度，2-年度，3-日度
	 */
	private void getDateJourney(int journeyType) {
		// The period choice travels as the second constructor argument, not in the payload model,
		// which stays empty.
		EmptyPayloadModel emptyPayloadModel = new EmptyPayloadModel();

		PeriodSummaryRequest periodSummaryRequest = new PeriodSummaryRequest(
				emptyPayloadModel, journeyType);

		periodSummaryRequest.setCallback(new RequestCallback() {

			@Override
			public void requestFinished(ApiRequest request) {
				if (ApiHelper.isSuccess(request)) {

					try {
						int json_status;
						json_status = request.getResponseJson().getInt("status");

						if (json_status == 0) {

							JSONArray journeys = request.getResponseJson()
									.getJSONArray("journeys");
							List<JourneyDateModel> journeyList = new ArrayList<JourneyDateModel>();
							if (null != journeys) {
								for (int i = 0; i < journeys.length(); ++i) {
									JourneyDateModel journeyDateModel = new JourneyDateModel();
									journeyDateModel.populateFromJSON(journeys
											.getJSONObject(i));
									journeyList.add(journeyDateModel);
								}
							}

							dateJourneyListener
									.onGetDateJourneySuccess(journeyList);
						} else {
							dateJourneyListener
									.onGetDateJourneyFailed(JourneyStatusCodeMap
											.get(json_status));
						}

					} catch (Exception e) {
						dateJourneyListener
								.onGetDateJourneyFailed(JourneyStatusCodeMap
										.get(1001));
						e.printStackTrace();
					}

				} else {
					dateJourneyListener
							.onGetDateJourneyFailed(JourneyStatusCodeMap
									.get(1002));
				}
			}

		});

		periodSummaryRequest.send(context);
	}

	/**
	 * 获取根据用户输入时间自动生成的驾驶建议提示
	 * 
	 * @param startTime
	 *            输入的时间
	 */
	public void getJourneyAdvice(String startTime) {

		StartTimeRequestModel startTimeRequestModel = new StartTimeRequestModel();
		// The time string goes into the model unchanged; nothing here checks its format.
		startTimeRequestModel.startTime = startTime;

		JourneyAdviceRequest journeyAdviceRequest = new JourneyAdviceRequest(
				startTimeRequestModel);
		journeyAdviceRequest.setCallback(new RequestCallback() {

			@Override
			public void requestFinished(ApiRequest request) {
				if (ApiHelper.isSuccess(request)) {

					try {
						int json_status;
						json_status = request.getResponseJson().getInt("status");

						if (json_status == 0) {

							JourneyAdviceModel journeyAdviceModel = new JourneyAdviceModel();
							// Unlike the list queries, the advice model is filled from the whole
							// response object, not from a nested key.
							journeyAdviceModel.populateFromJSON(request
									.getResponseJson());

							journeyAdviceListener
									.onGetJourneyAdviceSuccess(journeyAdviceModel);
						} else {
							journeyAdviceListener
									.onGetJourneyAdviceFailed(JourneyStatusCodeMap
											.get(json_status));
						}

					} catch (Exception e) {
						journeyAdviceListener
								.onGetJourneyAdviceFailed(JourneyStatusCodeMap
										.get(1001));
						e.printStackTrace();
					}

				} else {
					journeyAdviceListener
							.onGetJourneyAdviceFailed(JourneyStatusCodeMap
									.get(1002));
				}
			}

		});
		journeyAdviceRequest.send(context);

	}

	/**
	 * 获取根据请求行程ID返回行程详情
	 * 
	 * @param journeyId
	 *            行程ID
	 */
	public void getJourneyDetail(String journeyId) {
		JourneyStartRequestModel journeyStartRequestModel = new JourneyStartRequestModel();

		JourneyDetailRequest journeyDetailRequest = new JourneyDetailRequest(
				journeyStartRequestModel);

		// The journey id is stored in the model's startTime field. The model is filled after the
		// request is constructed but before send, and the request was given this same object.
		journeyStartRequestModel.startTime = journeyId;

		journeyDetailRequest.setCallback(new RequestCallback() {

			@Override
			public void requestFinished(ApiRequest request) {
				if (ApiHelper.isSuccess(request)) {

					try {
						int json_status;
						json_status = request.getResponseJson().getInt("status");

						if (json_status == 0) {
							// The detail is read from a nested journey object; if that key is
							// absent, getJSONObject throws and the 1001 message is reported.
							JSONObject journey = request.getResponseJson()
									.getJSONObject("journey");

							JourneyDetailsModel journeyDetailsModel = new JourneyDetailsModel();
							journeyDetailsModel.populateFromJSON(journey);

							journeyDetailsListener
									.onGetJourneyDetailSuccess(journeyDetailsModel);
						} else {
							journeyDetailsListener
									.onGetJourneyDetailFailed(JourneyStatusCodeMap
											.get(json_status));
						}

					} catch (Exception e) {
						journeyDetailsListener
								.onGetJourneyDetailFailed(JourneyStatusCodeMap
										.get(1001));
						e.printStackTrace();
					}

				} else {
					journeyDetailsListener
							.onGetJourneyDetailFailed(JourneyStatusCodeMap
									.get(1002));
				}
			}

		});

		journeyDetailRequest.send(context);
	}

	/**
	 * 获取分页查询行程列表数据
	 * 
	 * @param pageNo
	 *            查询的页数
	 * @param pageSize
	 *            每页条数
	 */
	public void getJourneyListByPage(String pageNo, String pageSize) {

		PageRequestModel pageRequestModel = new PageRequestModel();

		PagingJourneyListRequest pagingJourneyListRequest = new PagingJourneyListRequest(
				pageRequestModel);

		// Page number and size are passed as strings without checking; the status table has
		// entries 22 to 24 for rejected page values.
		pageRequestModel.pageNo = pageNo;
		pageRequestModel.pageSize = pageSize;

		pagingJourneyListRequest.setCallback(new RequestCallback() {

			@Override
			public void requestFinished(ApiRequest request) {
				if (ApiHelper.isSuccess(request)) {

					try {
						int json_status;
						json_status = request.getResponseJson().getInt("status");

						if (json_status == 0) {
							JSONArray journeys = request.getResponseJson()
									.getJSONArray("journeys");
							// Paged and time-range lists both parse elements into
							// JourneyDetailsModel, the same type returned for a single journey.
							List<JourneyDetailsModel> journeyList = new ArrayList<JourneyDetailsModel>();
							if (null != journeys) {
								for (int i = 0; i < journeys.length(); ++i) {
									JourneyDetailsModel journeyDetailsModel = new JourneyDetailsModel();
									journeyDetailsModel
											.populateFromJSON(journeys
													.getJSONObject(i));
									journeyList.add(journeyDetailsModel);
								}
							}

							journeyListByPageListener
									.onGetJourneyListByPageSuccess(journeyList);
						} else {
							journeyListByPageListener
									.onGetJourneyListByPageFailed(JourneyStatusCodeMap
											.get(json_status));
						}

					} catch (Exception e) {
						journeyListByPageListener
								.onGetJourneyListByPageFailed(JourneyStatusCodeMap
										.get(1001));
						e.printStackTrace();
					}

				} else {
					journeyListByPageListener
							.onGetJourneyListByPageFailed(JourneyStatusCodeMap
									.get(1002));
				}
			}

		});

		pagingJourneyListRequest.send(context);

	}

	/**
	 * 返回根据用户设置的起始时间和结束时间而返回行程列表数据
	 * 
	 * @param startTime
	 *            检索的开始时间
	 * @param endTime
	 *            检索的结束时间
	 */
	public void getJourneyListByTime(String startTime, String endTime) {

		TimeRangeRequestModel timeRangeRequestModel = new TimeRangeRequestModel();

		JourneyListRequest journeyListRequest = new JourneyListRequest(
				timeRangeRequestModel);

		// Both bounds are copied into the model after the request is built and before send;
		// nothing here checks that the start precedes the end.
		timeRangeRequestModel.startTime = startTime;
		timeRangeRequestModel.endTime = endTime;

		journeyListRequest.setCallback(new RequestCallback() {

			@Override
			public void requestFinished(ApiRequest request) {
				if (ApiHelper.isSuccess(request)) {

					try {
						int json_status;
						json_status = request.getResponseJson().getInt("status");

						if (json_status == 0) {
							JSONArray journeys = request.getResponseJson()
									.getJSONArray("journeys");
							List<JourneyDetailsModel> journeyList = new ArrayList<JourneyDetailsModel>();
							if (null != journeys) {
								for (int i = 0; i < journeys.length(); ++i) {
									JourneyDetailsModel journeyDetailsModel = new JourneyDetailsModel();
									journeyDetailsModel
											.populateFromJSON(journeys
													.getJSONObject(i));
									journeyList.add(journeyDetailsModel);
								}
							}

							journeyListByTimeListener
									.onGetJourneyListByTimeSuccess(journeyList);
						} else {
							journeyListByTimeListener
									.onGetJourneyListByTimeFailed(JourneyStatusCodeMap
											.get(json_status));
						}

					} catch (Exception e) {
						journeyListByTimeListener
								.onGetJourneyListByTimeFailed(JourneyStatusCodeMap
										.get(1001));
						e.printStackTrace();
					}

				} else {
					journeyListByTimeListener
							.onGetJourneyListByTimeFailed(JourneyStatusCodeMap
									.get(1002));
				}
			}

		});

		journeyListRequest.send(context);
	}

	/**
	 * 获取最后一次行程的行驶轨迹
	 * 
	 */
	public void getLatestJourney() {

		// No fields are set on the track model before sending.
		LoadTrackRequestModel loadTrackRequestModel = new LoadTrackRequestModel();

		LatestJourneyRequest latestJourneyRequest = new LatestJourneyRequest(
				loadTrackRequestModel);

		latestJourneyRequest.setCallback(new RequestCallback() {

			@Override
			public void requestFinished(ApiRequest request) {
				if (ApiHelper.isSuccess(request)) {

					try {
						int json_status;
						json_status = request.getResponseJson().getInt("status");

						if (json_status == 0) {
							// Same parsing as getJourneyDetail: a nested journey object becomes
							// one JourneyDetailsModel.
							JSONObject journey = request.getResponseJson()
									.getJSONObject("journey");

							JourneyDetailsModel journeyDetailsModel = new JourneyDetailsModel();
							journeyDetailsModel.populateFromJSON(journey);

							latestJourneyListener
									.onGetLatestJourneySuccess(journeyDetailsModel);
						} else {
							latestJourneyListener
									.onGetLatestJourneyFailed(JourneyStatusCodeMap
											.get(json_status));
						}

					} catch (Exception e) {
						latestJourneyListener
								.onGetLatestJourneyFailed(JourneyStatusCodeMap
										.get(1001));
						e.printStackTrace();
					}

				} else {
					latestJourneyListener
							.onGetLatestJourneyFailed(JourneyStatusCodeMap
									.get(1002));
				}
			}

		});

		latestJourneyRequest.send(context);
	}

	/**
	 * 获取用户历史行程统计数据
	 * 
	 */
	public void getSumJourney() {

		// The summary query sends a model with no fields set.
		EmptyBodyModel emptyBodyModel = new EmptyBodyModel();

		JourneySummaryRequest journeySummaryRequest = new JourneySummaryRequest(
				emptyBodyModel);

		journeySummaryRequest.setCallback(new RequestCallback() {

			@Override
			public void requestFinished(ApiRequest request) {
				if (ApiHelper.isSuccess(request)) {

					try {
						int json_status;
						json_status = request.getResponseJson().getInt("status");

						if (json_status == 0) {

							JourneySumModel journeySumModel = new JourneySumModel();
							// Like the advice query, the summary model reads the whole response
							// object, so the status field is part of what it receives.
							journeySumModel.populateFromJSON(request
									.getResponseJson());

							sumJourneyListener
									.onGetSumJourneySuccess(journeySumModel);
						} else {
							sumJourneyListener
									.onGetSumJourneyFailed(JourneyStatusCodeMap
											.get(json_status));
						}

					} catch (Exception e) {
						sumJourneyListener
								.onGetSumJourneyFailed(JourneyStatusCodeMap
										.get(1001));
						e.printStackTrace();
					}

				} else {
					sumJourneyListener
							.onGetSumJourneyFailed(JourneyStatusCodeMap
									.get(1002));
				}
			}

		});

		// In every method send is the last step, after the callback is attached, so the callback
		// is in place before any response is handled.
		journeySummaryRequest.send(context);
	}

}
