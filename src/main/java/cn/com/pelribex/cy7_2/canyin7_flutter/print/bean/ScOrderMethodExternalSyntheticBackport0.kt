package cn.com.pelribex.cy7_2.canyin7_flutter.print.bean
