package com.landario.xiuai.entitys;

/**
 * 城市（地域选择第二级）: code and name, like a province
 */
public class CityPlace extends Place {
}
