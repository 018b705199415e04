/*
 * Orders report detail beans by time, parsing each time period value as month-day-year with
 * hyphens and comparing the resulting dates.
 */
package com.quanotro.datamart.util;

import com.quanotro.datamart.bean.ReportDetailBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import org.apache.log4j.Logger;

/****
 * This class defining its own comparator to sort the data based on the date.
 * 
 * 
 */
public class DetailBeanComparatorByTimeperiodValue implements Comparator<ReportDetailBean> {
			
	    private static final String DATE_FORMAT = "MM-dd-yyyy";
		private static final Logger LOG = Logger.getLogger(DetailBeanComparatorByTimeperiodValue.class);
		@Override
		public int compare(ReportDetailBean o1, ReportDetailBean o2) {						
			// A new formatter per call keeps SimpleDateFormat's mutable parsing state from being
			// shared between concurrent comparisons.
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);			
			Date d1 = null;
			Date d2 = null;
			try {
				d1= sdf.parse(o1.getTimePeriodValue());
				d2= sdf.parse(o2.getTimePeriodValue());
			} catch (ParseException e) {
				LOG.error(e.getMessage(),e);
			}				
			return d1.compareTo(d2);
		}
}
