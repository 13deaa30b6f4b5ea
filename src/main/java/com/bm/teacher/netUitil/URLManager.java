/*
 * Collects the server endpoint addresses the teacher app requests. Nearly all are the base MyURL
 * with a path appended, grouped by area: teacher account and profile, courses and their students,
 * student demands, orders, points, wallet and withdrawals, texts, map, messages and
 * authentication. Several come in numbered variants that point at different server paths.
 */
package com.bm.teacher.netUitil;

public class URLManager {
	/**
	 * MyURL is not final, so the final fields below are computed once at class load from its value
	 * then; assigning MyURL later changes none of them.
	 */
	public static String MyURL=  "https://app.example:8080/";
	public static final String LoginURL = MyURL+"study/teacher/mobileLogin.shtml";
	/**
	 * The SMS code endpoint does not use MyURL; it has its own host and plain http.
	 */
	public static final String MSGSentURL = "http://app.example/sms/code.php";
	public static final String RegisterURL = MyURL+"study/teacher/mobileRegister.shtml";
	public static final String LevelListURL = MyURL+"study/level/mobileLevelList.shtml";
	public static final String SpecListrURL = MyURL+"study/spec/mobileSpecList.shtml";
	public static final String ClassCreateURL = MyURL+"study/course/mobileCreate.shtml";
	/**
	 * The three teacher-update entries target different server paths: the full update and two
	 * partial ones.
	 */
	public static final String TeacherUpdataURLALL = MyURL+"study/teacher/mobileUpdateTeacherAll.shtml";
	public static final String TeacherUpdataURL = MyURL+"study/teacher/mobileUpdateTeacher.shtml";
	public static final String TeacherUpdataURL2 = MyURL+"study/teacher/mobileUpdateTeacher2.shtml";
	//根据id查找学生
	public static final String StudentInfoURL = MyURL+"study/student/mobileGetStudent.shtml";
	//根据id查找老师
	public static final String TeacherInfoURL = MyURL+"study/teacher/mobileGetTeacher.shtml";
	public static final String StudentDemandURL = MyURL+"study/teacher/mobileTeacherHome.shtml";
	public static final String StudentDemandURL2 = MyURL+"study/teacher/mobileTeacherHomeNew.shtml";
	public static final String StudentTrainInfoURL = MyURL+"study/demand/mobileDemandInfo.shtml";
	public static final String TeacherGetOrderURL = MyURL+"study/demand/mobileReceiving.shtml";
	//获取教师所有的班级
	public static final String TeacherClassURL = MyURL+"study/course/mobileMyCoursePage.shtml";
	public static final String CourseStudentSelectURL =MyURL+"study/course/mobileStudentsByCoursePage.shtml";
	
	/**
	 * Numbered page variants of the course student lookup, each a separate server path.
	 */
	public static final String CourseStudentSelectURL2 =MyURL+"study/course/mobileStudentsByCoursePage2.shtml";
	public static final String CourseStudentSelectURL3 =MyURL+"study/course/mobileStudentsByCoursePage3.shtml";
	/**
	 * Resolves to the same address as SearchDemanList further down.
	 */
	public static final String StudentDemandSelectURL = MyURL+"study/demand/mobileDemandList2.shtml";
	public static final String UpdateCourseURL = MyURL+"study/course/mobileUpdate.shtml";
	//获取所有课程的标题列表
	public static final String CoursesInfoURL = MyURL+"study/course/mobileCourse.shtml";
	public static final String DemendListURL = MyURL+"study/demand/mobileReceivingList.shtml";
	public static final String CityListURL = MyURL+"study/city/mobileCityList.shtml";
	public static final String AllCourseOrderURL = MyURL+"study/order/mobileOrderForTeacherAll.shtml";
	public static final String AllComandOrderURL = MyURL+"study/order/mobileOrderForTeacherAll2.shtml";
	public static final String OrderInfoURL = MyURL+"study/order/mobileOrderInfo2.shtml";
	/**
	 * Same path as StudentDemandSelectURL; both names reach one server endpoint.
	 */
	public static final String SearchDemanList = MyURL+"study/demand/mobileDemandList2.shtml";
	public static final String TeacherSetTime = MyURL+"study/teacher/mobileSetTimePoint.shtml";
	public static final String TeacherGetTime = MyURL+"study/teacher/mobileGetTimePoint.shtml";
	public static final String MYYaoQing =MyURL+"study/teacher/mobileMyInvite.shtml";
	//获取老师所获得的积分
	public static final String TeacherPointsTotal =MyURL+"study/points/mobileTeacherPointsTotal.shtml";
	//获取老师积分流水
	public static final String TeacherPointsList =MyURL+"study/points/mobileTeacherPointsList.shtml";
	//获取我的钱包中的总金额
	public static final String MyMoney =MyURL+"study/money/mobileTotalByTeacher.shtml";
	//获取我的钱包明细列表
	public static final String IncomeMoneyList =MyURL+"study/money/mobileIncomeList.shtml";
	//修改密码
	public static final String UpdateMyPassWord =MyURL+"study/teacher/mobilePasswordUpdate.shtml";
	public static final String ForgetMyPassWord =MyURL+"study/teacher/mobilePasswordUpdate2.shtml";
	public static final String TextListURL =MyURL+"study/text/mobileGetTextList.shtml";
	/**
	 * Ends in "?id=", so callers append the text id directly, e.g. TextURL + 5 gives the detail
	 * page for id 5; TextURL2 works the same way for the single-page view.
	 */
	public static final String TextURL =MyURL+"study/text/detail.shtml?id=";
	public static final String TextURL2 =MyURL+"study/text/detail_single.shtml?id=";
	public static final String WithdrawalsURL =MyURL+"study/money/mobileTeacherWithdraw.shtml";
	public static final String WithdrawalListURL =MyURL+"study/money/mobileTeacherWithdrawList.shtml";
	public static final String deleteCourse =MyURL+"study/course/mobileDelete.shtml";
	/**
	 * Unlike MyURL it has no trailing slash, so anything appended must bring its own separator.
	 */
	public static final String PicURL =MyURL+"study";
	public static final String UploadIcon =MyURL+"study/teacher/mobileHandOver.shtml";
	public static final String MapURL =MyURL+"study/map/detail2.shtml";
	//获取消息
	public static final String  MessageURL = MyURL+"study/msg/mobileMessageByTeacher.shtml";
	
	/**
	 * TeacherApply submits authentication, ApplyUpdata changes it, and Applyinfo fetches the
	 * teacher role status.
	 */
	public static final String TeacherApply =MyURL+"study/teacher/mobileAuthentication.shtml";
	
	public static final String ApplyUpdata =MyURL+"study/teacher/mobileUpdateAuthentication.shtml";
	
	public static final String Applyinfo =MyURL+"study/teacher/mobileTeacherRole.shtml";
}
