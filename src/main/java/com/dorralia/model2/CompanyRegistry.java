/*
 * Keeps process-wide static lookup data. A map from lowercase id to InsuranceCompany is built once
 * in the static initializer, and the id-based getters lowercase their argument and fall back to a
 * default when the id has no entry. Three more collections start empty and are replaced whole
 * through their setters. Every getter returns the live collection rather than a copy, so all
 * callers share and can modify the same instance.
 */
package com.dorralia.model2;

import com.dorralia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyRegistry {

	/**
	 * Starts empty and is replaced only by setOfficialCompanyList.
	 */
	private static List<String> officialCompanyList = new ArrayList<>();

	/**
	 * Starts empty and is replaced only by setEmbeddedEntryMap.
	 */
	private static Map<String, EmbeddedEntry> embeddedEntryMap = new HashMap<>();

	/**
	 * Starts empty and is replaced only by setCompanyConfigList.
	 */
	private static List<CompanyConfig> companyConfigList = new ArrayList<>();

	/**
	 * Filled once by the static initializer and never reassigned. Lookups depend on its keys being
	 * lowercase.
	 */
	private static Map<String, InsuranceCompany> companies = new HashMap<>();

	static {
		// Each key repeats the id passed to the constructor and is lowercase, so mixed-case ids
		// given to the getters still match after toLowerCase. Each entry uses the resource-based
		// InsuranceCompany constructor, which calls ZHBApplication.getInstance().getResources().
		// That instance must therefore be usable when this class first loads.
		companies.put("pingan", new InsuranceCompany("pingan",
				R.string.company_pingan,
				R.drawable.company_pingan,
				"http://u.pingan.com", "4008000000"));
		companies.put("taipingyang", new InsuranceCompany("taipingyang",
				R.string.company_taipingyang,
				R.drawable.company_taipingyang,
				"http://wap.cpic.com.cn", "10108888"));

		companies.put("renbao", new InsuranceCompany("renbao",
				R.string.company_renbao,
				R.drawable.company_renbao,
				"http://wap.epicc.com.cn", "4001234567"));

		companies.put("guoshou", new InsuranceCompany("guoshou",
				R.string.company_guoshou,
				R.drawable.company_guoshou,
				"http://www.chinalife.com.cn/" +
						"online/saleNewCar/carProposalproposal.do?proposalArea=3110000",
				"4008007007"));
		companies.put("taiping", new InsuranceCompany("taiping",
				R.string.company_taiping,
				R.drawable.company_taiping,
				"http://che.cntaiping.com",
				"95589"));

		companies.put("yangguang", new InsuranceCompany("yangguang",
				R.string.company_yangguang,
				R.drawable.company_yangguang,
				"http://chexian.sinosig.com",
				"4008088888"));

		companies.put("dadi", new InsuranceCompany("dadi",
				R.string.company_dadi,
				R.drawable.company_dadi,
				"http://www.95590.cn",
				"95590"));
		companies.put("tianping", new InsuranceCompany("tianping",
				R.string.company_tianping,
				R.drawable.company_tianping,
				"http://chexian.axatp.com/",
				"95550"));

		companies.put("zhonghua", new InsuranceCompany("zhonghua",
				R.string.company_zhonghua,
				R.drawable.company_zhonghualianhe,
				"http://www.cic.cn/publish/portal0/default.htm",
				"4001999999"));

		companies.put("jintai", new InsuranceCompany("jintai",
				R.string.company_jintai,
				R.drawable.company_jintai,
				"http://www.ejintai.com.cn/",
				"4009991118"));

		companies.put("xinda", new InsuranceCompany("xinda",
				R.string.company_xinda,
				R.drawable.company_xinda,
				"http://www.cindapcic.com/publish/main/index.html",
				"4009667788"));

		companies.put("yongan", new InsuranceCompany("yongan",
				R.string.company_yongan,
				R.drawable.company_yongan,
				"http://www.yaic.com.cn",
				"95502"));

		companies.put("tianan", new InsuranceCompany("tianan",
				R.string.company_tianan,
				R.drawable.company_tianan,
				"http://http://www.95505.com.cn/",
				"95505"));

		companies.put("zijin", new InsuranceCompany("zijin",
				R.string.company_zijin,
				R.drawable.company_zijin,
				"http://www.10108080.cn/",
				"4008280018"));

		companies.put("yingda", new InsuranceCompany("yingda",
				R.string.company_yingda,
				R.drawable.company_yingda,
				"http://www.indaa.com.cn/gwyd/ydthcx/ydcx/",
				"4000666111"));

		companies.put("yongcheng", new InsuranceCompany("yongcheng",
				R.string.company_yongcheng,
				R.drawable.company_yongcheng,
				"http://www.yongcheng.com/new/policyAndClaim/query/type/policy/index",
				"95552"));

		companies.put("fude", new InsuranceCompany("fude",
				R.string.company_fude,
				R.drawable.company_fude,
				"http://www.fundins.com/shop/",
				"4000012345"));

		companies.put("huaan", new InsuranceCompany("huaan",
				R.string.company_huaan,
				R.drawable.company_huaan,
				"http://www.sinosafe.com.cn/",
				"95556"));

		companies.put("minan", new InsuranceCompany("minan",
				R.string.company_minan,
				R.drawable.company_minan,
				"http://www.minanins.com/maechannel/home.do",
				"95506"));

	}

	/**
	 * Returns the internal map itself, so a put or remove through it changes what
	 * getCompanyIconById and getCompanyNameById find.
	 */
	public static Map<String, InsuranceCompany> getAllCompanies() {
		return companies;
	}

	public static List<CompanyConfig> getCompanyConfigList() {
		return companyConfigList;
	}

	/**
	 * Lowercases the id, so "ABC" and "abc" reach the same entry, and the id must be non-null. An
	 * id with no entry returns the company_tianping drawable as a fallback icon.
	 */
	public static int getCompanyIconById(String id) {
		String cidLower = id.toLowerCase();

		return companies.get(cidLower) != null ?
				companies.get(cidLower).getIconRes() : R.drawable.company_tianping;
	}

	/**
	 * Uses the same lowercase lookup as getCompanyIconById and returns the resolved name, or ""
	 * when no entry matches. The cid must be non-null.
	 */
	public static String getCompanyNameById(String cid) {
		String str1 = cid.toLowerCase();

		return companies.get(str1) != null ?
				companies.get(str1).getName() : "";
	}

	public static Map<String, EmbeddedEntry> getEmbeddedEntryMap() {
		return embeddedEntryMap;
	}

	public static List<String> getOfficialCompanyList() {
		return officialCompanyList;
	}

	/**
	 * Stores the given reference without copying, so later changes to that list show through
	 * getCompanyConfigList. The two setters below behave the same way.
	 */
	public static void setCompanyConfigList(List<CompanyConfig> companyConfigList) {
		CompanyRegistry.companyConfigList = companyConfigList;
	}

	public static void setEmbeddedEntryMap(Map<String, EmbeddedEntry> embeddedEntryMap) {
		CompanyRegistry.embeddedEntryMap = embeddedEntryMap;
	}

	public static void setOfficialCompanyList(List<String> officialCompanyList) {
		CompanyRegistry.officialCompanyList = officialCompanyList;
	}

}
