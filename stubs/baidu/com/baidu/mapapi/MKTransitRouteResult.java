package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the maps SDK: the answer of transitSearch. */
public class MKTransitRouteResult {
	final List<MKTransitRoutePlan> plans = new ArrayList<MKTransitRoutePlan>();
	MKPlanNode start;
	MKPlanNode end;

	public int getNumPlan() {
		return plans.size();
	}

	public MKTransitRoutePlan getPlan(int i) {
		return plans.get(i);
	}

	public MKPlanNode getStart() {
		return start;
	}

	public MKPlanNode getEnd() {
		return end;
	}
}
