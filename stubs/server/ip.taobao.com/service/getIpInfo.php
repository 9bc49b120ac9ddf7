{"code":0,"data":{"ip":"127.0.0.1","country":"中国","region":"北京","city":"北京","isp":"联通"}}
