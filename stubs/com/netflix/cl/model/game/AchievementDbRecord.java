// Stand-in for the CL library's record of one stored achievement (element of SummarizeAchievementDB).
package com.netflix.cl.model.game;

import com.netflix.cl.model.Data;

public class AchievementDbRecord extends Data {
}
