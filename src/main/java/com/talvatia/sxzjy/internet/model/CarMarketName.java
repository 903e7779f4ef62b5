package com.talvatia.sxzjy.internet.model;

//车型
public class CarMarketName extends Car {

}
