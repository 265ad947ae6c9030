/*
 * Gson-mapped record of one user-growth task: its id and type, a status code, progress percent,
 * target text, sub-task id and coin and cash amounts. Status is compared against the three
 * constants declared here. Cash amounts are stored as whole hundredths, and the two string getters
 * turn them into decimals.
 */
package com.pritenor.videoplayer.usergrowth;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class UserGrowthTaskEntity implements Serializable {
	public static final int STATUS_PROCESS = 2; // 正在进行
	public static final int STATUS_READY = 3;   // 待领取
	public static final int STATUS_COMPLETE = 5; // 已完成
	@SerializedName("task_id")
	private String taskId;
	@SerializedName("task_type")
	private String taskType;
	@SerializedName("status")
	private int status;
	@SerializedName("percent")
	private double percent; // 进度百分比
	@SerializedName("target")
	private String target;
	@SerializedName("target_addition")
	private List<String> targetAddition = Collections.emptyList();
	@SerializedName("done_earn")
	private long doneEarnCoin; // 任务完成时增加的金币
	@SerializedName("done_earn_cash")
	private long doneEarnCash; // 任务完成时增加的现金
	@SerializedName("process")
	private String processStr;
	@SerializedName("focus")
	private String focusStr;
	@SerializedName("sub_task_id")
	private String subTaskId; // 子任务Id
	@SerializedName("coin_add")
	private long coinAdd; // 增加的金币
	@SerializedName("cash_add")
	private long cashAdd; // 增加的现金
    @SerializedName("topic")
    private String topic;

	public int getStatus() {
		return status;
	}

	public String getFocusStr() {
		return focusStr;
	}

	public String getProcessStr() {
		return processStr;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getSubTaskId() {
		return subTaskId;
	}

	public String getTaskType() {
		return taskType;
	}

	public double getPercent() {
		return percent;
	}

	public String getTarget() {
		return target;
	}

	public List<String> getTargetAddition() {
		return targetAddition;
	}

	public long getDoneEarnCoin() {
		return doneEarnCoin;
	}

	public long getDoneEarnCash() {
		return doneEarnCash;
	}

	/**
	 * Float division by 100 turns hundredths into a decimal string, e.g. 1250 gives "12.5" and 100
	 * gives "1.0".
	 */
	public String getDoneEarnStr() {
		return doneEarnCash / 100F + "";
	}

	public long getCoinAdd() {
		return coinAdd;
	}

	public long getCashAdd() {
		return cashAdd;
	}

	/**
	 * Same conversion as getDoneEarnStr, applied to the cash added.
	 */
	public String getCashAddStr() {
		return cashAdd / 100F + "";
	}

    public String getTopic() {
        return topic;
    }
}
